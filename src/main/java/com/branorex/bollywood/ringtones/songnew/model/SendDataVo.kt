/*
 * Carries one item id and eight integer counters, one for each kind of user action, all starting
 * at zero; toString lists every field with its value.
 */
package com.branorex.bollywood.ringtones.songnew.model

class SendDataVo{
    var id:String=""
    var a_download:Int=0
    var a_favourite:Int=0
    var a_view:Int=0
    var a_fullview:Int=0
    var a_settone:Int=0
    var a_notification:Int=0
    var a_alarm:Int=0
    var a_share:Int=0

    override fun toString(): String {
        return "SendDataVo(id='$id', a_download=$a_download, a_favourite=$a_favourite, a_view=$a_view, a_fullview=$a_fullview, a_settone=$a_settone, a_notification=$a_notification, a_alarm=$a_alarm, a_share=$a_share)"
    }


}
