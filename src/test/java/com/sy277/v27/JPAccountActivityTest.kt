/*
 * Tests the account page under zh-rCN against the server's account endpoints. On the server, alice
 * is user 1 and has a phone; bob has none. open signs in and launches. serverUser reads a field of
 * the user stored on the server to confirm that a change reached it, and opened follows a started
 * FragmentHolderActivity page. The en-rUS test shows which rows and which password path apply
 * outside China.
 */
package com.sy277.v27

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import com.sy277.Host
import com.sy277.app.core.view.FragmentHolderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.server.AccountEndpoints
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class JPAccountActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    private fun open(user: String = "alice"): JPAccountActivity {
        host.login(user)
        return host.launch(JPAccountActivity::class.java) as JPAccountActivity
    }

    /**
     * The JSON value is turned into a string and its surrounding quotes trimmed, so a string field
     * compares as plain text.
     */
    private fun serverUser(uid: Int, field: String) = AccountEndpoints.users[uid]!![field].toString().trim('"')

    /** The page the row opened, with its arguments. */
    private fun opened(): Intent {
        val intent = host.followStarted()!!
        assertEquals(FragmentHolderActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun showsTheSignedInProfileFromTheServer() {
        open()
        // The real-name field shows only its first character, followed by a star.
        listOf("资料信息", "alice", "爱丽丝", "13800000000", "张*").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun nicknameIsSavedAtTheServerAndShown() {
        open()
        host.click("昵称")
        // The first editable node is the nickname dialog's field; replacing its text, not
        // appending to it, drops the old name.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("爱丽丝2")
        host.click("确定")
        compose.onNodeWithText("爱丽丝2").assertExists()
        assertEquals("爱丽丝2", serverUser(1, "user_nickname"))
    }

    @Test
    fun pickedAvatarIsCopiedShownAndUploaded() {
        val activity = open()
        host.click("头像")
        // The avatar tap must ask for content through ACTION_GET_CONTENT; the test answers with a
        // three-byte temporary file.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val picked = File.createTempFile("pick", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        host.settle()
        // The picked bytes are copied unchanged into crop_temp.jpeg in the external cache dir.
        assertTrue(File(activity.externalCacheDir, "crop_temp.jpeg").readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(activity.vm.iconState.value)
        // iconState is true and the server's icon now ends in .jpg, so the upload went through.
        assertTrue(serverUser(1, "user_icon").endsWith(".jpg"))
    }

    @Test
    fun bindingRowsOpenTheirPagesInChina() {
        open("bob")
        compose.onNodeWithText("未设置 (有风险)").assertExists()
        host.click("手机绑定")
        opened().getBundleExtra("args")!!.let {
            assertFalse(it.getBoolean("isBind"))
            // bob has no phone, so the bind page opens to bind a new phone, with an empty mobile
            // number.
            assertEquals("", it.getString("mobile"))
        }
        host.click("实名认证")
        assertTrue(opened().getBundleExtra("args")!!.getString("tip")!!.startsWith("根据国家相关规定"))
    }

    @Test
    fun passwordChangeNeedsAPhoneInChina() {
        open("bob")
        host.click("修改登录密码")
        // Without a phone the tap opens nothing and shows a toast instead.
        assertNull(host.followStarted())
        assertEquals("请先绑定手机.", host.toast())
    }

    @Test
    fun passwordChangeWithAPhoneInChinaGoesBySms() {
        open()
        host.click("修改登录密码")
        assertTrue(opened().getStringExtra("fragment")!!.endsWith("MobileModifyPasswordFragment"))
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun outsideChinaThereAreNoBindingRowsAndThePasswordChangeGoesByPassword() {
        open("bob")
        assertTrue(compose.onAllNodesWithText("手机绑定").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("实名认证").fetchSemanticsNodes().isEmpty())
        host.click("修改登录密码")
        assertTrue(opened().getStringExtra("fragment")!!.endsWith("PasswordModifyPasswordFragment"))
    }

    @Test
    fun privacyRowOpensItsPageAndBackReturns() {
        val activity = open()
        host.click("隐私与权限")
        // isFirst is static; false means the privacy page has replaced the main list, and back
        // brings the list back.
        assertFalse(JPAccountActivity.isFirst.value)
        compose.onNodeWithText("INTERNET").assertExists()
        activity.onBackPressedDispatcher.onBackPressed()
        host.settle()
        compose.onNodeWithText("资料信息").assertExists()
    }

    @Test
    fun pushSettingFlipsAndIsKept() {
        open()
        host.click("个性化推送")
        compose.onNodeWithText("已关闭").assertExists()
        // Recreating the activity shows the push setting is stored, not only held by the screen.
        host.scenarios[0].recreate()
        host.settle()
        compose.onNodeWithText("已关闭").assertExists()
    }

    @Test
    fun otherSettings() {
        val activity = open()
        host.click("切换线路")
        assertEquals("当前已是最优线路", host.toast())

        // Writes 3 MiB of junk to the cache dir. cacheSize is set to "?" so that a later "0.00MB"
        // can only come from the clean step.
        File(activity.cacheDir, "junk").writeBytes(ByteArray(3 * 1048576))
        activity.vm.cacheSize.value = "?"
        host.click("清理缓存")
        assertFalse(File(activity.cacheDir, "junk").exists())
        assertEquals("0.00MB", activity.vm.cacheSize.value)

        host.click("检查更新")
        // Checking for updates shows a toast with the newer version the server reports.
        assertEquals("发现新版本 1.1.0", host.toast())
    }
}
