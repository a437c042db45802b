/*
 * Declares the user record that the login call returns and UserInfoModel persists.
 */
package com.sy277.app.core.data.model.user

import kotlinx.serialization.Serializable

class UserInfoVo {
    /**
     * token is what Api.call sends with every request.
     */
    @Serializable
    data class DataBean(
        val uid: Int = 0,
        val username: String? = null,
        val user_nickname: String? = null,
        val user_icon: String? = null,
        val mobile: String? = null,
        val real_name: String? = null,
        val token: String? = null,
    )
}
