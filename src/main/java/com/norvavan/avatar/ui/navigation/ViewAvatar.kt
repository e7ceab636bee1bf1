package com.norvavan.avatar.ui.navigation

import com.norvavan.avatar.greendao.Avatar

/**
 * Receives a list of Avatar records, or a signal that the avatar list sync failed.
 */
interface ViewAvatar {

    fun onProfileAvatarListResult(result:List<Avatar>)

    fun onAvatarListSyncFailed()
}
