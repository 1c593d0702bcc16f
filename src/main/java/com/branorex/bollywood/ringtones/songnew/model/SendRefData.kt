/*
 * Pairs an item id with an integer count, empty and zero by default.
 */
package com.branorex.bollywood.ringtones.songnew.model

class SendRefData {
    var id:String=""
    var vcount:Int=0
}
