/*
 * Builds the account-and-security screen as a Compose list of sections backed by JPAccountVM,
 * whose state objects the rows read and the dialogs write. onCreate fills in the view model's
 * cache-size and version text and starts loadUser before the first frame. Content then shows
 * either the list or the permission page, depending on the shared isFirst flag. The nickname row
 * opens a dialog through the nickDialog state. The avatar row launches a content picker, and the
 * picked uri goes to uploadPortrait together with the fixed cache file crop_temp.jpeg.
 */
package com.sy277.v27

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.hjq.toast.Toaster
import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.RCS10
import com.sy277.jp.White
import com.sy277.jp.c3
import com.sy277.v31.T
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
        // This row has no click handler, so it cannot be tapped and gets no chevron; a null user
        // shows an empty value.
        CommonItem("用户名", user.value?.username ?: "", C6, null, null)
        ItemDivider()
        CommonItem("昵称", nick.value) { setUserNickName() }
        ItemDivider()
        // The avatar row passes an empty value text and draws only the icon slot; tapping it
        // starts the image picker.
        CommonItem("头像", "", icon = {
            // the cropped temp file while iconState is set, otherwise the stored icon
            GlideImage(
                model = if (iconState.value) File(externalCacheDir, "crop_temp.jpeg") else icon.value,
                contentDescription = null,
                modifier = Modifier.size(28.dp).clip(CircleShape)
            ) {
                // The same launcher icon covers loading and failure, so a missing crop file or a
                // bad URL still shows a round image.
                it.placeholder(R.mipmap.ic_user_login).error(R.mipmap.ic_user_login)
            }
        }) { userPortraitPick() }
    }
}

/** 账号与安全: the signed-in user's profile, bindings and app settings, one section a list item. */
class JPAccountActivity : BaseJPActivity() {
    val vm: JPAccountVM by viewModels()

    /**
     * The launcher is registered as a property so it exists before the activity starts; a
     * cancelled pick gives a null uri, and then nothing is uploaded.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.uploadPortrait(this, uri, File(externalCacheDir, "crop_temp.jpeg"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isFirst lives in the companion object and so outlives any one activity; resetting it
        // makes each new screen open on the list, even if an earlier one was left on the
        // permission page.
        isFirst.value = true
        vm.cacheSize.value = cacheSizeText()
        // versionName comes from the installed package, so 1.2.3 is shown as v1.2.3.
        vm.version.value = "v" + packageManager.getPackageInfo(packageName, 0).versionName
        vm.loadUser()
    }

    @Composable
    override fun Content() {
        // 隐私与权限 clears isFirst to open its page; back returns to the account list.
        BackHandler(!isFirst.value) { isFirst.value = true }
        // Returning early skips both the list and the nickname dialog while the permission page is
        // shown.
        if (!isFirst.value) {
            PrivacyPage()
            return
        }
        LazyColumn(Modifier.fillMaxSize()) {
            item { AccountInfoItem(vm.user, vm.nick, vm.iconState, vm.icon) }
            // remember keeps one helper object per item across recompositions, so each section is
            // built once with the activity and its state objects, and only its invoke() runs
            // again.
            item { with(remember { JPAccountActivityAccountSafeBindItem(this@JPAccountActivity, vm.mobile, vm.realIdName) }) { invoke() } }
            item { with(remember { JPAccountActivityAccountSafeDownloadItem(this@JPAccountActivity) }) { invoke() } }
            item { with(remember { JPAccountActivityAccountSafeNotificationItem(this@JPAccountActivity, vm.notification) }) { invoke() } }
            item { with(remember { JPAccountActivityAccountSafeOtherItem(this@JPAccountActivity, vm.cacheSize, vm.version) }) { invoke() } }
        }
        // The dialog is drawn after the list so it overlays it; dismissing, cancelling or
        // confirming all close it by clearing nickDialog.
        if (vm.nickDialog.value) NickNameDialog()
    }

    @Composable
    private fun NickNameDialog() {
        // The text is seeded once when the dialog enters composition, so typing survives
        // recomposition and each reopening starts from the current nickname.
        val text = remember { mutableStateOf(vm.nick.value) }
        AlertDialog(
            onDismissRequest = { vm.nickDialog.value = false },
            title = { Text("修改昵称") },
            text = { OutlinedTextField(text.value, { text.value = it }, singleLine = true) },
            confirmButton = {
                TextButton({
                    vm.nickDialog.value = false
                    // Blank input is blocked by the enabled check below, and surrounding spaces
                    // are trimmed, so "  abc " is saved as "abc".
                    vm.saveNickName(text.value.trim())
                }, enabled = text.value.isNotBlank()) { Text("确定") }
            },
            dismissButton = { TextButton({ vm.nickDialog.value = false }) { Text("取消") } }
        )
    }

    @Composable
    private fun PrivacyPage() {
        Column {
            SectionTitle("隐私与权限")
            Column(Modifier.padding(horizontal = 15.dp).background(White, RCS10)) {
                // Every permission declared by the package is listed with its current grant state,
                // and a null array leaves the card empty. Each label keeps only the text after the
                // last dot, so android.permission.CAMERA shows as CAMERA.
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.forEach {
                    val granted = checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                    CommonItem(it.substringAfterLast('.'), if (granted) "已允许" else "未允许")
                }
            }
        }
    }

    @Composable
    fun SectionTitle(title: String) {
        T(title, Modifier.padding(15.dp, 12.dp), C9, 13)
    }

    /** One row: [title], then [icon] and [value]; with [onClickIt] the row opens something. */
    @Composable
    fun CommonItem(
        title: String,
        value: String,
        valueColor: Color = C6,
        icon: (@Composable () -> Unit)? = null,
        onClickIt: (() -> Unit)? = null
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clickable(enabled = onClickIt != null) { onClickIt?.invoke() }
                .padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            T(title, c3, 14)
            // The spacer takes the remaining width, which pushes the icon and value to the right
            // edge.
            Spacer(Modifier.weight(1f))
            icon?.invoke()
            T(value, Modifier.padding(start = 8.dp), valueColor, 13, singleLine = true)
            if (onClickIt != null) T(" >", C9, 14)
        }
    }

    @Composable
    fun ItemDivider() {
        Divider(Modifier.padding(horizontal = 15.dp), color = CF6)
    }

    fun setUserNickName() {
        // This only raises the flag; Content draws NickNameDialog for as long as it stays true.
        vm.nickDialog.value = true
    }

    fun userPortraitPick() {
        // Any image MIME type is accepted, and the chosen uri arrives in the pickImage callback.
        pickImage.launch("image/*")
    }

    fun clearCache(vm: JPAccountVM) {
        // This deletes each directory's children but not the directories themselves. A null
        // externalCacheDir is dropped by listOfNotNull, and a null listFiles result skips that
        // directory.
        listOfNotNull(cacheDir, externalCacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        // The crop temp file was just deleted, so the avatar must fall back to the stored icon
        // value.
        vm.iconState.value = false
        vm.cacheSize.value = cacheSizeText()
        Toaster.show("缓存已清理")
    }

    private fun cacheSizeText(): String {
        // This sums the length of every regular file under both directories, nested ones included.
        val bytes = listOfNotNull(cacheDir, externalCacheDir).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        // 1048576 is 1024 × 1024, so 5,242,880 bytes prints as 5.00MB.
        return "%.2fMB".format(bytes / 1048576.0)
    }

    /**
     * Because isFirst is Compose state, changing it recomposes Content and swaps between the list
     * and the permission page.
     */
    companion object {
        /** True while the account list shows; false while the 隐私与权限 page does. */
        val isFirst = mutableStateOf(true)
    }
}
