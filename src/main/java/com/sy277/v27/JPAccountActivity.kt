package com.sy277.v27

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.jp.C6
import com.sy277.jp.RCS10
import com.sy277.jp.White
import java.io.File

// Profile section of the account screen: username, nickname and avatar
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun JPAccountActivity.AccountInfoItem(
    user: MutableState<UserInfoVo.DataBean?>,
    nick: MutableState<String>,
    iconState: MutableState<Boolean>,
    icon: MutableState<String>
) {
    SectionTitle("资料信息")
    
    Column(
        modifier = Modifier
            .padding(15.dp, 0.dp)
            .wrapContentHeight()
            .background(color = White, shape = RCS10),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The username shows as empty text while the user state is still null.
        CommonItem("用户名", user.value?.username ?: "", C6, null, null)
        ItemDivider()
        // The row text comes from the nick state, not from user, so a changed nickname shows
        // without reloading the user.
        CommonItem("昵称", nick.value) { setUserNickName() }
        ItemDivider()
        // The avatar row has no text; tapping it starts userPortraitPick.
        CommonItem("头像", "", icon = {
            // the cropped temp file while iconState is set, otherwise the stored icon
            GlideImage(
                model = if (iconState.value) File(externalCacheDir, "crop_temp.jpeg") else icon.value,
                contentDescription = null,
                modifier = Modifier.size(28.dp).clip(CircleShape)
            ) {
                // Placeholder and error both use the default user icon, so a failed load, such as
                // a missing crop file, still shows an avatar.
                it.placeholder(R.mipmap.ic_user_login).error(R.mipmap.ic_user_login)
            }
        }) { userPortraitPick() }
    }
}
