/*
 * Draws a fixed-height home header inside a ConstraintLayout: a logo, a search field, a
 * download-app button, a message icon with an unread badge and, optionally, a tab bar. The shown
 * values come from the shared holders on HeaderNavigationLayout (index, messageCount, searchText),
 * and every tap is routed through layout.navHostController to a named destination. A non-null ht
 * gives a transparent background with white content, and a null one gives a white background with
 * black content. The search field and download button show only while index is 0 or null, and the
 * tab bar only when ht says show_tab is 1.
 */
package com.sy277.v26.widget

import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.sy277.app.R
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.app.core.data.model.splash.SplashVo
import com.sy277.v31.T

/**
 * A null ht selects the plain white style. colorChangeDuration is passed to the tab bar as its
 * color change duration.
 */
class HeaderNavigationLayoutInitContent(
    private val ht: SplashVo.AppStyleVo.HeaderInfo?,
    private val layout: HeaderNavigationLayout,
    private val menu: List<InitDataVo.MenuItem>,
    private val colorChangeDuration: Long
) {
    /**
     * Declared as an operator so a caller can draw the header by calling the instance itself, as
     * in content().
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // remember keeps the holder object read on first composition, so if
        // HeaderNavigationLayout.index is later replaced by another object, this composition keeps
        // using the first one; only its .value is read afresh.
        val index = remember { HeaderNavigationLayout.index }
        val messageCount = remember { HeaderNavigationLayout.messageCount }
        val searchText = remember { HeaderNavigationLayout.searchText }
        // Only the tab bar uses this colour. A string such as "#FF0000" gives red, and Android's
        // parseColor throws IllegalArgumentException on text it cannot parse. If ht or
        // selected_color is null, the colour falls back to R.color.main.
        val bgColor = ht?.selected_color?.let { Color(android.graphics.Color.parseColor(it)) } ?: colorResource(
            id = R.color.main
        )

        // Both branches are 87dp tall; only the background differs, and transparent lets whatever
        // is drawn behind the header show through.
        val bgModifier =if(ht != null){
            Modifier.fillMaxWidth()
                .height(87.dp)
                .background(Color.Transparent)
        }else{
            Modifier.fillMaxWidth()
                .height(87.dp)
                .background(Color.White)
        }

        Box(modifier = bgModifier) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()){
            // Used for the search border, text and icons, the message icon tint and the download
            // button, so the content stays readable against the chosen background.
            val currentColor = if (ht != null) Color.White else Color.Black
            val (logo,textSearch, downloadApp, imgMessage) = createRefs()

            // downloadApp links its start to this barrier, so the button is placed no earlier than
            // where the search field ends.
            val searchEndBarrier =
                createEndBarrier(textSearch)

            Image(
                painter = painterResource(id = R.drawable.icon_home_logo),
                contentDescription = "Logo",
                modifier = Modifier
                    .constrainAs(logo) {
                        // The logo is the left anchor; the search field's start is linked to its
                        // end.
                        centerVerticallyTo(parent)
                        start.linkTo(parent.start,13.dp)
                        width = Dimension.wrapContent
                    }
                    .noBounceClick { layout.navHostController.navigate("home") })
            // The placeholder logo's word.
            T("游戏盒", Modifier.constrainAs(createRef()) { centerTo(logo) }, Color.White, 11)

            // Shown when index is null or 0; for index 2 the field leaves by shrinking to its
            // centre while fading and scaling to 0.8. The download button below uses the same
            // condition and animations, so the two appear and disappear together.
            AnimatedVisibility(visible = (index.value ?: 0) == 0, enter = expandHorizontally(
                expandFrom = Alignment.CenterHorizontally,
                animationSpec = tween()
            ), exit = shrinkHorizontally(
                animationSpec = tween(), shrinkTowards = Alignment.CenterHorizontally
            ) + fadeOut() + scaleOut(
                animationSpec = tween(), targetScale = 0.8f
            ),
                modifier = Modifier.constrainAs(textSearch){
                    // The field stretches across the space left between the logo and the download
                    // button (the message icon while that is hidden).
                    width = Dimension.fillToConstraints
                    end.linkTo(downloadApp.start)
                    // The 3dp keeps a small gap between the logo and the field's rounded border.
                    start.linkTo(logo.end, 3.dp)
                    centerVerticallyTo(parent)
                }) {
                // 搜索框
                SearchBar(
                    modifier = Modifier.clip(RoundedCornerShape(25))
                        .border(
                            width = 0.5.dp,
                            color = currentColor,
                            shape = RoundedCornerShape(25)
                        )
                        .height(40.dp)
                            .fillMaxWidth()
                            .background(Color.White)
                            .padding(vertical = 8.dp)
                            .padding(start = 10.dp)
                            .padding(end = 5.dp)
                            .noBounceClick {
                                // Because enabled is false below, the field takes no typing, so
                                // this click is how the user reaches the search screen; the query
                                // shown is only whatever searchText already holds.
                                layout.navHostController.navigate("search")
                            },
                    query = searchText.value ?: "",
                    onQueryChange = { searchText.value = it },
                    placeholder = {
                        Text(text = "搜索游戏名字", fontSize = 12.sp)
                    },
                    leadingIcon = {
                        Icon(
                            painterResource(id = R.drawable.icon_search_bar),
                            contentDescription = "Search",
                            modifier = Modifier.size(15.dp)
                        )
                    },
                    onSearch = {
                        searchText.value = it
                    },
                    enabled = false,
                    active = false,
                    onActiveChange = {
                        if (it) {
                            // active is fixed to false, so the bar never expands; a request to
                            // become active is turned into navigation instead.
                            layout.navHostController.navigate("search")
                        }
                    },
                    shape = CircleShape,
                    colors = SearchBarDefaults.colors(
                        inputFieldColors = TextFieldDefaults.colors(
                            disabledTextColor = currentColor,
                            unfocusedTextColor = currentColor,
                            unfocusedPlaceholderColor = currentColor,
                            disabledPlaceholderColor = currentColor,
                            unfocusedLeadingIconColor = currentColor,
                            disabledLeadingIconColor = currentColor
                        )
                    ),
                    content = {}
                )
            }

            // The message icon is pinned 10dp from the parent's end, and the padding after
            // noBounceClick adds another 10dp inside the tappable area.
            Box(
                modifier = Modifier
                    .constrainAs(imgMessage) {
                        centerVerticallyTo(parent)
                        end.linkTo(parent.end, 10.dp)
                    }
                    .noBounceClick {
                        layout.navHostController.navigate("message_list")
                    }
                    .padding(end = 10.dp)){
            // The icon draws in currentColor, and the word on top of it uses the opposite of black
            // or white so it stays visible.
            Icon(
                painterResource(id = R.drawable.ic_message),
                tint = currentColor,
                contentDescription = "Message",
            )
            // The placeholder icon's word.
            T("消息", Modifier.align(Alignment.Center), if (ht != null) Color.Black else Color.White, 8)
            // A null count counts as 0, so the badge is drawn only for one or more unread
            // messages.
            if((messageCount.value ?: 0) > 0){
                // The badge sits at the top-end corner of the icon's box as a 15dp white circle
                // with a thin red ring.
                Box(modifier = Modifier.padding(start = 10.dp)
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .size(15.dp)
                    .background(Color.White)
                    .border(0.3.dp, Color.Red, CircleShape)
                    .noBounceClick {
                        // The badge has its own click handler with the same route, so a tap on it
                        // opens the message list just as the icon does.
                        layout.navHostController.navigate("message_list")
                    }) {
                    Row(modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        ) {
                        // The count is printed as is, so 5 shows "5" and a large count such as 120
                        // is not shortened to fit the 15dp circle.
                        Text(text = messageCount.value.toString(), style = TextStyle(fontSize = 8.sp, color = Color.Red))
                    }
                }
            }
            }

            AnimatedVisibility(visible = (index.value ?: 0) == 0, enter = expandHorizontally(
                expandFrom = Alignment.CenterHorizontally,
                animationSpec = tween()
            ), exit = shrinkHorizontally(
                animationSpec = tween(), shrinkTowards = Alignment.CenterHorizontally
            ) + fadeOut() + scaleOut(
                animationSpec = tween(), targetScale = 0.8f
            ),
                modifier = Modifier.constrainAs(downloadApp){
                    centerVerticallyTo(parent)
                    // With wrapContent width and links to the barrier and the message icon, the
                    // button sits in the gap between the search field and the icon.
                    end.linkTo(imgMessage.start)
                    start.linkTo(searchEndBarrier)
                    width = Dimension.wrapContent
                }
                ){
                // The button is drawn only on API 26 (O) and above; on older devices this
                // AnimatedVisibility has no content.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    DownloadAppButton(color = currentColor,
                        backgroundColor = if(ht == null) Color(android.graphics.Color.parseColor("#EFD4FF"))
                            else Color.White){
                        layout.navHostController.navigate("download_app")
                    }
                }
            }

            // The tab bar is drawn only for a header style that asks for it. It gets the same
            // index holder that controls the search field and download button, along with bgColor
            // and the duration given to this class.
            if(ht != null && ht.show_tab == 1){
                MainNavigationBar(
                    menu = menu,
                    currentColor = bgColor,
                    selectedIndex = index,
                    colorChangeDuration = colorChangeDuration,
                    navHostController = layout.navHostController)
            }
        }
        }
    }
}
