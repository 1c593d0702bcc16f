/*
 * Application subclass that stores itself in a companion field when the process starts, so other
 * classes can reach it without a Context. It also exposes a set of public methods that all share
 * one body: util.decrypt called with a fixed first argument and the key built by getk.
 * GalleryActivity uses their results as a request parameter key and value, header parts and an
 * endpoint argument.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.app.Application

import com.branorex.bollywood.ringtones.songnew.util.util

class App : Application() {

    companion object {
        /**
         * Stays null until onCreate runs. Callers reach it with safe calls, so with no instance
         * they get null, and the text "null" after toString().
         */
        internal var mInstance: App? = null
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    /**
     * Builds its result by appending p, with p's own suffix removed, to i. removeSuffix(p) on p
     * strips the whole of p, so only i reaches the result.
     */
    private  fun getk() : String
    {
        var i = "";
        var p = "";

        return i + p.removeSuffix(p);
    }

    fun stringFromJNIeobj1() : String{

        return util.decrypt("", getk())
    }


    @Throws(Exception::class)
    fun stringFromJNIeobj2(): String{

        return util.decrypt("", getk())
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj3(): String{

        return  util.decrypt("", getk())
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj5(): String{
        return  util.decrypt("", getk())
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj6(): String{
        return  util.decrypt("", getk())
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj7(): String{
        return  util.decrypt("", getk())
    }
    @Throws(Exception::class)
    fun stringFromJNIeobj8(): String{
        return  util.decrypt("", getk())
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj9(): String{
        return  util.decrypt("", getk())
    }

    /**
     * Because this is declared external, its body must come from a native library registered at
     * runtime. Calling it without one throws UnsatisfiedLinkError.
     */
    private external fun stringFromJNIeobj10() : ByteArray
    @Throws(Exception::class)
    fun stringFromJNIeobj11() : String{

        return util.decrypt("", getk())
    }


    @Throws(Exception::class)
    fun stringFromJNIeobj12() : String{

        return util.decrypt("", getk()).toString()
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj13() : String{

        return util.decrypt("", getk())
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj14() : String{

        return util.decrypt("", getk())
    }

    @Throws(Exception::class)
    fun stringFromJNIeobj15() : String{

        return util.decrypt("", getk())
    }
}
