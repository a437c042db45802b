// Stand-in for the app's sign-in page, which is not rebuilt: a plain form that signs in a user the
// server knows, then closes.
package com.sy277.app.core.view.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.hjq.toast.Toaster
import com.sy277.app.model.UserInfoModel
import kotlinx.coroutines.launch
import ui.fragment.SupportFragment

/**
 * A Compose sign-in form that posts the typed name and password through UserInfoModel and closes
 * its activity on success.
 */
class LoginFragment : SupportFragment() {
    override val title get() = "登录"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Field values live in remembered state, so they survive recomposition but not
                // recreation of the view.
                val user = remember { mutableStateOf("") }
                val password = remember { mutableStateOf("") }
                Column(Modifier.padding(16.dp)) {
                    Text(title, fontSize = 18.sp)
                    OutlinedTextField(user.value, { user.value = it }, label = { Text("用户名") })
                    OutlinedTextField(password.value, { password.value = it }, label = { Text("密码") },
                        visualTransformation = PasswordVisualTransformation())
                    Button({ login(user.value, password.value) }) { Text("登录") }
                }
            }
        }

    /**
     * Runs in the fragment's lifecycle scope, so a pending login stops when the fragment is
     * destroyed.
     */
    private fun login(user: String, password: String) = lifecycleScope.launch {
        try {
            // On success the returned user, with its token, is stored before the toast shows.
            UserInfoModel.getInstance().login(user, password)
            Toaster.show("登录成功")
            // Closes the hosting activity.
            activity?.finish()
        } catch (e: Exception) {
            // Failures show the exception's message, e.g. the server's msg carried by Api's
            // IOException.
            Toaster.show(e.message)
        }
    }

    companion object {
        /**
         * Returns a new instance with no arguments.
         */
        @JvmStatic
        fun newObj() = LoginFragment()
    }
}
