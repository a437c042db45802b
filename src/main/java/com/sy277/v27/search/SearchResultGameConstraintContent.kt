/*
 * Draws one game row of the search results inside a ConstraintLayout, written as the content
 * function that the layout calls with a Composer and changed flags. Each run resets the scope,
 * takes eleven references, then emits the icon, an optional new badge, the keyword-highlighted
 * name, an optional sub-name, a size or H5 label, up to two genre chips, either up to three labels
 * or a summary, and exactly one action badge, each placed by a constraint block from the blocks
 * file. Every block is remembered in the composer and rebuilt only when a reference it captures
 * changes. The tracker and composition source states mark that content was composed, and a final
 * side effect passes the scope, start, end and channel to the constraint-set updater.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v27.search

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.RequestBuilderTransform
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.CMain
import com.sy277.jp.HighLightSpanStyle
import com.sy277.jp.NormalSpanStyle
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.RCS4
import com.sy277.jp.White
import com.sy277.jp.component.constrainAs
import com.sy277.v27.splitChild
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/**
 * This is the content block of a ConstraintLayout that lays out one game row in search results. It
 * takes a composer and changed flags.
 */
@OptIn(ExperimentalGlideComposeApi::class)
internal class SearchResultGameConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val vo: GameInfoVo
) : Function2<Composer, Int, Unit> {

    /**
     * This emits the row's children and their constraints, then schedules the effect that hands
     * the scope and state holders to the channel side.
     */
    override
    /**
     * Receives the current Composer and changed flags and forwards both untouched to the content
     * lambda, cast to a two-argument function, so all drawing happens there and this class holds
     * no state beyond its constructor fields.
     */
    operator fun invoke(composer: Composer, i: Int) {
        // The Compose compiler turns the composable lambda into a (Composer, Int) function, which
        // checks the changed flags and skips the row when nothing changed.
        @Suppress("UNCHECKED_CAST")
        (content as Function2<Composer, Int, Unit>).invoke(composer, i)
    }

    /**
     * Kept in a property, so one lambda object serves every call of invoke for this row; it reads
     * vo, scope, channel and the start, end, tracker and source states from the instance, so each
     * instance draws exactly one GameInfoVo and a different game needs a new instance.
     */
    private val content: @Composable () -> Unit = {
            val composer = currentComposer
            // Writing the tracker state on every run of the body signals to whatever reads that
            // state that the constraint content was composed again. Do not place it inside a
            // branch.
            contentTracker.value = Unit
            // The source is set to Content only while it is still Unknown, so a value set
            // elsewhere is never overwritten here.
            if (compositionSource.value === CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // The scope is reset before createRefs so that each recomposition gets the same set of
            // references back, instead of piling new ones on top of the ones from the previous
            // pass. Moving this below the createRefs call would leave the constraint set out of
            // step with the content.
            scope.reset()
            composer.startReplaceGroup(1231474119)
            // The eleven references are destructured in a fixed order. labelRef1 to labelRef3 are
            // the 9th to 11th, so inserting a reference earlier shifts every later one.
            val createRefs: ConstraintLayoutScope.ConstrainedLayoutReferences = scope.createRefs()
            val iconRef = createRefs.component1()
            val nameRef = createRefs.component2()
            val subNameRef = createRefs.component3()
            val infoRef = createRefs.component4()
            val genreRef1 = createRefs.component5()
            val genreRef2 = createRefs.component6()
            val summaryRef = createRefs.component7()
            val actionRef = createRefs.component8()
            val labelRef1 = createRefs.component9()
            val labelRef2 = createRefs.component10()
            val labelRef3 = createRefs.component11()
            // The icon is a fixed 84dp square clipped to the RCS10 shape. The url may be null and
            // is passed through unchanged.
            val url: String? = this.vo.gameicon
            val iconModifier: Modifier = Modifier.size(84.dp).clip(RCS10)
            composer.startReplaceGroup(1849434622)
            // Constraint blocks that capture no reference are stateless singletons, so they are
            // remembered once with no keys. Blocks that capture references are keyed on those
            // references with changed() instead.
            var rememberedValue: Any? = composer.rememberedValue()
            if (rememberedValue === Composer.Empty) {
                // The singleton is stored on the first composition; later passes find it in the
                // slot and skip this branch, so the icon receives the identical rule object every
                // time.
                rememberedValue = SearchResultGameIconConstraint.INSTANCE
                composer.updateRememberedValue(rememberedValue)
            }
            val iconConstraints: Function1<Any?, Unit> = rememberedValue as Function1<Any?, Unit>
            composer.endReplaceGroup()
            val constrainAs: Modifier = scope.constrainAs(iconModifier, iconRef, iconConstraints)
            composer.startReplaceGroup(1849434622)
            var rememberedValue2: Any? = composer.rememberedValue()
            if (rememberedValue2 === Composer.Empty) {
                // The same keyless remember for the image request, so GlideImage receives an
                // identical pass-through transform on every pass.
                rememberedValue2 = SearchResultGameIconRequest.INSTANCE
                composer.updateRememberedValue(rememberedValue2)
            }
            val requestTransform = rememberedValue2 as RequestBuilderTransform<Drawable>
            composer.endReplaceGroup()
            GlideImage(url, null, constrainAs, requestBuilderTransform = requestTransform)
            composer.startReplaceGroup(593919790)
            // The new badge appears only when if_newest is exactly 1. It gets a fresh reference
            // from createRef and is positioned relative to the icon.
            if (vo.if_newest == 1) {
                // if_newest values other than 1, including 0, draw nothing, and painterResource is
                // called only inside this branch.
                val newBadgePainter = painterResource(R.mipmap.gi_new)
                val newBadgeModifier = Modifier.size(30.dp)
                // This reference comes from createRef after createRefs, so it is not one of the
                // fixed eleven; because the scope was reset at the top, each pass that draws the
                // badge asks for it again rather than keeping the previous pass's reference.
                val createRef = scope.createRef()
                composer.startReplaceGroup(5004770)
                // The badge constraint captures iconRef, so it is rebuilt only when iconRef
                // changes. That keeps the constrainAs modifier stable across recompositions.
                val changed = composer.changed(iconRef)
                // changed records iconRef in the slot as it compares, so the next pass compares
                // against this pass's value.
                var rememberedValue3: Any? = composer.rememberedValue()
                if (changed || rememberedValue3 === Composer.Empty) {
                    rememberedValue3 = SearchResultGameNewBadgeConstraint(iconRef)
                    composer.updateRememberedValue(rememberedValue3)
                }
                composer.endReplaceGroup()
                // The badge is emitted after the icon, so it is drawn over the icon's corner where
                // the two overlap.
                val constrainAs2: Modifier = scope.constrainAs(newBadgeModifier, createRef, rememberedValue3 as Function1<Any?, Unit>)
                // FillBounds stretches the badge image to the full 30x30dp box regardless of its
                // own aspect ratio.
                Image(newBadgePainter, null, constrainAs2, contentScale = ContentScale.FillBounds)
            }
            composer.endReplaceGroup()
            // gamename_a must be non-null, since the !! throws otherwise. It is split against the
            // current search keyword into text parts, each flagged as matching or not.
            val splitChild: List<Pair<String, Boolean>> = this.vo.gamename_a!!.splitChild(SearchVM.kw)
            // The parts matching the search keyword get the highlight style
            val nameBuilder = AnnotatedString.Builder()
            for (part in splitChild) {
                // Each part gets its own span: for parts ("Ab", false) and ("c", true) the name
                // becomes "Abc" with "Ab" in NormalSpanStyle and "c" in HighLightSpanStyle.
                // pushStyle returns the index that pop takes, so pop closes exactly this part's
                // style.
                val pushStyle = nameBuilder.pushStyle(if (part.second) HighLightSpanStyle else NormalSpanStyle)
                // The style is popped in finally so the builder's style stack stays balanced even
                // if append throws. Otherwise later parts would inherit a dangling style.
                try {
                    nameBuilder.append(part.first)
                } finally {
                    nameBuilder.pop(pushStyle)
                }
            }
            val annotatedName: AnnotatedString = nameBuilder.toAnnotatedString()
            composer.startReplaceGroup(-1633490746)
            // The name's constraints read both iconRef and infoRef, so a change to either
            // recreates the block.
            val changed2 = composer.changed(iconRef) or composer.changed(infoRef)
            var rememberedValue4: Any? = composer.rememberedValue()
            if (changed2 || rememberedValue4 === Composer.Empty) {
                // The title's top matches the icon's top, so the name's first line lines up with
                // the icon's upper edge.
                rememberedValue4 = SearchResultGameTitleConstraint(iconRef, infoRef)
                composer.updateRememberedValue(rememberedValue4)
            }
            composer.endReplaceGroup()
            Text(annotatedName, scope.constrainAs(Modifier, nameRef, rememberedValue4 as Function1<Any?, Unit>))
            // A null secondary name is treated as empty, and an empty one hides the sub-name chip
            // entirely.
            var gamenameB: String? = this.vo.gamename_b
            if (gamenameB == null) {
                gamenameB = ""
            }
            composer.startReplaceGroup(593939650)
            if (gamenameB.length > 0) {
                // The width is capped at 0 to 165dp before the background is drawn. The padding of
                // 4.5dp by 1dp comes after the background, so the grey fill covers the padding as
                // well as the text.
                val subNameModifier: Modifier = Modifier.widthIn(0.dp, 165.dp).background(CF6, RCS4).padding(4.5.dp, 1.dp)
                // Each remembered block sits in its own group, so its slot position stays fixed
                // whether or not the neighbouring optional children are drawn.
                composer.startReplaceGroup(5004770)
                // The sub-name rule reads only nameRef, so only that reference is compared.
                val changed3 = composer.changed(nameRef)
                var rememberedValue5: Any? = composer.rememberedValue()
                if (changed3 || rememberedValue5 === Composer.Empty) {
                    rememberedValue5 = SearchResultGameSubtitleConstraint(nameRef)
                    composer.updateRememberedValue(rememberedValue5)
                }
                composer.endReplaceGroup()
                // C6 at size 11 matches the genre chips; only this chip carries the 165dp width
                // cap.
                T(gamenameB, scope.constrainAs(subNameModifier, subNameRef, rememberedValue5 as Function1<Any?, Unit>), C6, 11, false, false)
            }
            composer.endReplaceGroup()
            // game_type 3 shows a fixed text in the info slot. Every other type shows the client
            // size with an "MB" suffix, for example client_size 125 gives "125MB".
            if (vo.game_type == 3) {
                // The two branches open groups with different keys, so when a row switches between
                // H5 and sized, the info slot's remembered block from the other branch is not
                // reused and is created fresh.
                composer.startReplaceGroup(1232508557)
                composer.startReplaceGroup(-1633490746)
                val changed4 = composer.changed(iconRef) or composer.changed(nameRef)
                var rememberedValue6: Any? = composer.rememberedValue()
                if (changed4 || rememberedValue6 === Composer.Empty) {
                    // Both branches anchor infoRef, so the genre chips, labels and summary that
                    // hang off infoRef are placed the same way whatever the game type.
                    rememberedValue6 = SearchResultGameTagConstraint(iconRef, nameRef)
                    composer.updateRememberedValue(rememberedValue6)
                }
                composer.endReplaceGroup()
                T("H5游戏", scope.constrainAs(Modifier, infoRef, rememberedValue6 as Function1<Any?, Unit>), C9, 11, false, false)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1232633022)
                // client_size goes into the text as its string form, with no rounding or unit
                // conversion.
                val str: String = "${this.vo.client_size}MB"
                composer.startReplaceGroup(-1633490746)
                val changed5 = composer.changed(iconRef) or composer.changed(nameRef)
                var rememberedValue7: Any? = composer.rememberedValue()
                if (changed5 || rememberedValue7 === Composer.Empty) {
                    rememberedValue7 = SearchResultGameSizeConstraint(iconRef, nameRef)
                    composer.updateRememberedValue(rememberedValue7)
                }
                composer.endReplaceGroup()
                // Same colour and size as the H5 text, so only the wording differs between the two
                // branches.
                T(str, scope.constrainAs(Modifier, infoRef, rememberedValue7 as Function1<Any?, Unit>), C9, 11, false, false)
                composer.endReplaceGroup()
            }
            // genreStr1 must be non-null, since the !! throws otherwise. At most two genre chips
            // are shown, from indices 0 and 1, and further entries are ignored.
            val genreStr1 = vo.genreStr1
            composer.startReplaceGroup(593957171)
            if (!genreStr1!!.isEmpty()) {
                // Unlike the sub-name chip, genre chips have no width cap, so a long genre widens
                // its line.
                val genreModifier: Modifier = Modifier.background(CF6, RCS4).padding(4.5.dp, 1.dp)
                composer.startReplaceGroup(5004770)
                // The first chip's rule reads only infoRef, so only that reference is compared.
                val changed6 = composer.changed(infoRef)
                var rememberedValue8: Any? = composer.rememberedValue()
                if (changed6 || rememberedValue8 === Composer.Empty) {
                    rememberedValue8 = SearchResultGameGenre1Constraint(infoRef)
                    composer.updateRememberedValue(rememberedValue8)
                }
                composer.endReplaceGroup()
                // get(0) runs only after the isEmpty check above has shown an entry exists.
                T(genreStr1.get(0), scope.constrainAs(genreModifier, genreRef1, rememberedValue8 as Function1<Any?, Unit>), C6, 11, false, false)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(593964081)
            // The second genre chip is chained after genreRef1. When the list has a single entry,
            // genreRef2 stays unused.
            if (genreStr1.size > 1) {
                val genre2Modifier: Modifier = Modifier.background(CF6, RCS4).padding(4.5.dp, 1.dp)
                composer.startReplaceGroup(-1633490746)
                val changed7 = composer.changed(infoRef) or composer.changed(genreRef1)
                var rememberedValue9: Any? = composer.rememberedValue()
                if (changed7 || rememberedValue9 === Composer.Empty) {
                    rememberedValue9 = SearchResultGameGenre2Constraint(infoRef, genreRef1)
                    composer.updateRememberedValue(rememberedValue9)
                }
                composer.endReplaceGroup()
                // Index 1 is read only after the size check above has shown the list holds at
                // least two entries.
                T(genreStr1.get(1), scope.constrainAs(genre2Modifier, genreRef2, rememberedValue9 as Function1<Any?, Unit>), C6, 11, false, false)
            }
            composer.endReplaceGroup()
            // Labels and summary share the slot under the info line and never show together. When
            // the label list is null or empty, the summary takes that place instead.
            val itemLabels = vo.itemLabels()
            if (itemLabels != null && !itemLabels.isEmpty()) {
                // One group wraps the whole loop, so the number of label groups inside it may
                // change between passes while the summary branch and everything after it keep
                // their slot positions.
                composer.startReplaceGroup(1233312542)
                // Only the first three labels are shown, each chained after the previous one
                itemLabels.forEachIndexed { index, label ->
                    if (index != 0) {
                        // The nested checks act as a when on index: 0 reaches the outermost else
                        // at the bottom, 1 the middle else, 2 the innermost else, and 3 or more
                        // the empty group. For a list of four labels, three outlined chips are
                        // drawn and the fourth only opens and closes its group.
                        if (index != 1) {
                            if (index != 2) {
                                // Labels at index 3 and beyond still open and close an empty
                                // group. This keeps a consistent group for every index while
                                // placing nothing.
                                composer.startReplaceGroup(-505690840)
                                composer.endReplaceGroup()
                            } else {
                                // The third label depends on both labelRef1 and labelRef2. Its
                                // constraint lambda is recreated only if either reference changes.
                                composer.startReplaceGroup(1923340922)
                                // The border is applied before the padding, so the 0.5dp outline
                                // encloses the 4dp horizontal and 1.5dp vertical padding around
                                // the text. Swapping the order would draw the border tight against
                                // the text.
                                val border = Modifier.border(0.5.dp, CMain, RCS4)
                                val wrapContentSize: Modifier = (border.padding(4.dp, 1.5.dp)).wrapContentSize()
                                composer.startReplaceGroup(-1633490746)
                                val changed8 = composer.changed(labelRef1) or composer.changed(labelRef2)
                                var rememberedValue10: Any? = composer.rememberedValue()
                                if (changed8 || rememberedValue10 === Composer.Empty) {
                                    rememberedValue10 = SearchResultGameLabel3Constraint(labelRef1, labelRef2)
                                    composer.updateRememberedValue(rememberedValue10)
                                }
                                composer.endReplaceGroup()
                                // The third label is placed under the first rather than beside the
                                // second, so three labels take two lines.
                                val constrainAs3: Modifier = scope.constrainAs(wrapContentSize, labelRef3, rememberedValue10 as Function1<Any?, Unit>)
                                // The Box takes its size from the padded wrap-content modifier and
                                // centers the text inside the outline.
                                Box(constrainAs3, contentAlignment = Alignment.Center) {
                                    // The label must be non-null here, since the !! throws otherwise.
                                    T(label!!, Modifier, CMain, 11, false, false)
                                }
                                composer.endReplaceGroup()
                            }
                        } else {
                            // The second label is constrained only against labelRef1, so it always
                            // sits relative to the first label.
                            composer.startReplaceGroup(1923331322)
                            // Same outline and padding as the other two labels, so all three chips
                            // look alike and only their constraints differ.
                            val border = Modifier.border(0.5.dp, CMain, RCS4)
                            val wrapContentSize: Modifier = border.padding(4.dp, 1.5.dp).wrapContentSize()
                            composer.startReplaceGroup(5004770)
                            val changed9 = composer.changed(labelRef1)
                            var rememberedValue11: Any? = composer.rememberedValue()
                            if (changed9 || rememberedValue11 === Composer.Empty) {
                                rememberedValue11 = SearchResultGameLabel2Constraint(labelRef1)
                                composer.updateRememberedValue(rememberedValue11)
                            }
                            composer.endReplaceGroup()
                            // labelRef2's rule reads only labelRef1, so the first label's position
                            // fully decides where the second goes.
                            val constrainAs4: Modifier = scope.constrainAs(wrapContentSize, labelRef2, rememberedValue11 as Function1<Any?, Unit>)
                            Box(constrainAs4, contentAlignment = Alignment.Center) {
                                T(label!!, Modifier, CMain, 11, false, false)
                            }
                            composer.endReplaceGroup()
                        }
                    } else {
                        // The first label is anchored to infoRef and nameRef. Its reference must
                        // exist before the second and third labels, which chain off labelRef1 and
                        // labelRef2.
                        composer.startReplaceGroup(1923321691)
                        val border = Modifier.border(0.5.dp, CMain, RCS4)
                        val wrapContentSize: Modifier = border.padding(4.dp, 1.5.dp).wrapContentSize()
                        composer.startReplaceGroup(-1633490746)
                        // infoRef gives the horizontal anchor, 10dp after the info slot's end, and
                        // nameRef the vertical one, 10dp under the name.
                        val changed10 = composer.changed(infoRef) or composer.changed(nameRef)
                        var rememberedValue12: Any? = composer.rememberedValue()
                        if (changed10 || rememberedValue12 === Composer.Empty) {
                            rememberedValue12 = SearchResultGameLabel1Constraint(infoRef, nameRef)
                            composer.updateRememberedValue(rememberedValue12)
                        }
                        composer.endReplaceGroup()
                        val constrainAs5: Modifier = scope.constrainAs(wrapContentSize, labelRef1, rememberedValue12 as Function1<Any?, Unit>)
                        Box(constrainAs5, contentAlignment = Alignment.Center) {
                            T(label!!, Modifier, CMain, 11, false, false)
                        }
                        composer.endReplaceGroup()
                    }
                }
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1234253547)
                var game_summary: String? = vo.game_summary
                if (game_summary == null) {
                    game_summary = ""
                }
                // The summary is capped at 165dp wide and grows in height to fit the text. A null
                // summary is shown as an empty string.
                val summaryModifier: Modifier = Modifier.widthIn(0.dp, 165.dp).wrapContentHeight()
                composer.startReplaceGroup(-1633490746)
                // infoRef gives the top, 8dp under the info slot, and nameRef gives the start and
                // end, so the summary spans the title's column.
                val changed11 = composer.changed(infoRef) or composer.changed(nameRef)
                var rememberedValue13: Any? = composer.rememberedValue()
                if (changed11 || rememberedValue13 === Composer.Empty) {
                    rememberedValue13 = SearchResultGameSummaryConstraint(infoRef, nameRef)
                    composer.updateRememberedValue(rememberedValue13)
                }
                composer.endReplaceGroup()
                // C9 at size 11 matches the size label; the last flag is true here, unlike the
                // other T calls in this row.
                T(game_summary, scope.constrainAs(summaryModifier, summaryRef, rememberedValue13 as Function1<Any?, Unit>), C9, 11, false, true)
                composer.endReplaceGroup()
            }
            // The action area shows exactly one item, all anchored to actionRef, in this priority:
            // reservable (game_reserve == 1) first, then free (is_free == 1), then game_type 3,
            // then showDiscount() == 1, and otherwise the default image. Reordering the branches
            // changes which badge wins when several flags are set.
            if (vo.game_reserve == 1) {
                // Reserve wins over every other flag: a game with game_reserve 1 and is_free 1
                // shows only 预约.
                composer.startReplaceGroup(1234498137)
                // The reserve button is a fixed 58x26dp box filled with the main colour, and its
                // text is centered.
                val reserveModifier: Modifier = Modifier.width(58.dp).height(26.dp).background(CMain, RCS)
                composer.startReplaceGroup(1849434622)
                var rememberedValue14: Any? = composer.rememberedValue()
                if (rememberedValue14 === Composer.Empty) {
                    rememberedValue14 = SearchResultGameStatusConstraint.INSTANCE
                    composer.updateRememberedValue(rememberedValue14)
                }
                composer.endReplaceGroup()
                // Every badge branch targets the same actionRef, so whichever branch wins takes
                // the card's bottom end corner.
                val constrainAs6: Modifier = scope.constrainAs(reserveModifier, actionRef, rememberedValue14 as Function1<Any?, Unit>)
                Box(constrainAs6, contentAlignment = Alignment.Center) {
                    T("预约", Modifier, White, 13, false, false)
                }
                composer.endReplaceGroup()
            } else if (vo.is_free == 1) {
                composer.startReplaceGroup(1234757328)
                val freePainter = painterResource(R.mipmap.gi_free)
                // FillWidth keeps the image's aspect ratio at 60dp wide, so its height follows the
                // drawable.
                val freeModifier = Modifier.width(60.dp)
                composer.startReplaceGroup(1849434622)
                // Same keyless remember as the reserve branch but with the free subclass's own
                // singleton, so this branch's slot holds a different object from the reserve
                // branch's.
                var rememberedValue15: Any? = composer.rememberedValue()
                if (rememberedValue15 === Composer.Empty) {
                    rememberedValue15 = SearchResultGameFreeStatusConstraint.INSTANCE
                    composer.updateRememberedValue(rememberedValue15)
                }
                composer.endReplaceGroup()
                val constrainAs7: Modifier = scope.constrainAs(freeModifier, actionRef, rememberedValue15 as Function1<Any?, Unit>)
                Image(freePainter, null, constrainAs7, contentScale = ContentScale.FillWidth)
                composer.endReplaceGroup()
            } else {
                // This group holds the inner if/else, so the nested groups for play, discount and
                // default open and close inside it on every path.
                composer.startReplaceGroup(1234993300)
                // The game_type 3 check here only applies when the game is neither reservable nor
                // free. In that case it replaces the discount and default badges.
                if (vo.game_type == 3) {
                    // For example, an H5 game with game_reserve 0 and is_free 0 shows 开始玩 here
                    // even when showDiscount() returns 1.
                    composer.startReplaceGroup(1235002445)
                    val playModifier: Modifier = Modifier.width(58.dp).height(26.dp).background(CMain, RCS)
                    composer.startReplaceGroup(1849434622)
                    var rememberedValue16: Any? = composer.rememberedValue()
                    if (rememberedValue16 === Composer.Empty) {
                        rememberedValue16 = SearchResultGamePlayStatusConstraint.INSTANCE
                        composer.updateRememberedValue(rememberedValue16)
                    }
                    composer.endReplaceGroup()
                    // Same fixed box and anchor as the reserve button, so an H5 row's play button
                    // takes exactly the reserve button's place.
                    val constrainAs8: Modifier = scope.constrainAs(playModifier, actionRef, rememberedValue16 as Function1<Any?, Unit>)
                    Box(constrainAs8, contentAlignment = Alignment.Center) {
                        T("开始玩", Modifier, White, 13, false, false)
                    }
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1235263217)
                    // The discount button appears only when showDiscount() returns exactly 1. Its
                    // text is discount1 followed by the localized suffix, for example discount1
                    // 5.5 gives "5.5" plus that suffix.
                    if (this.vo.showDiscount() == 1) {
                        composer.startReplaceGroup(1235288513)
                        // Same 58x26dp CMain box as the reserve and play buttons, so changing
                        // between these three keeps the card's layout steady.
                        val discountModifier: Modifier = Modifier.width(58.dp).height(26.dp).background(CMain, RCS)
                        composer.startReplaceGroup(1849434622)
                        var rememberedValue17: Any? = composer.rememberedValue()
                        if (rememberedValue17 === Composer.Empty) {
                            rememberedValue17 = SearchResultGameDiscountStatusConstraint.INSTANCE
                            composer.updateRememberedValue(rememberedValue17)
                        }
                        composer.endReplaceGroup()
                        val constrainAs9: Modifier = scope.constrainAs(discountModifier, actionRef, rememberedValue17 as Function1<Any?, Unit>)
                        Box(constrainAs9, contentAlignment = Alignment.Center) {
                            // discount1 is put into the text by string interpolation with no
                            // formatting, so its digits appear as stored.
                            T("${vo.discount1}${BaseApp.getS(R.string.zhe)}", Modifier, White, 13, false, false)
                        }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1235581153)
                        // This is the fallback badge when no other action applies. It is 48dp
                        // wide, and its height follows the image's aspect ratio.
                        val defaultPainter = painterResource(R.mipmap.gi_rewan)
                        // At 48dp this badge is narrower than the 58dp buttons and the 60dp free
                        // image, so it takes less room at the card's end.
                        val defaultModifier = Modifier.width(48.dp)
                        composer.startReplaceGroup(1849434622)
                        var rememberedValue18: Any? = composer.rememberedValue()
                        if (rememberedValue18 === Composer.Empty) {
                            rememberedValue18 = SearchResultGameDefaultStatusConstraint.INSTANCE
                            composer.updateRememberedValue(rememberedValue18)
                        }
                        composer.endReplaceGroup()
                        val constrainAs10: Modifier = scope.constrainAs(defaultModifier, actionRef, rememberedValue18 as Function1<Any?, Unit>)
                        Image(defaultPainter, null, constrainAs10, contentScale = ContentScale.FillWidth)
                        composer.endReplaceGroup()
                    }
                    // Closes the group opened for the non-H5 path; every startReplaceGroup here
                    // has its matching endReplaceGroup on each path, so an early return added
                    // between a pair would leave the composer's groups unbalanced.
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            // The effect object is rebuilt only when the scope or the channel instance changes.
            // start and end are state holders, so the same holders are captured and their current
            // values are read when the effect runs.
            val changed12 = composer.changedInstance(scope) or composer.changedInstance(this.channel)
            var rememberedValue19: Any? = composer.rememberedValue()
            if (changed12 || rememberedValue19 === Composer.Empty) {
                rememberedValue19 = SearchResultGameConstraintSetUpdater(scope, start, end, channel)
                composer.updateRememberedValue(rememberedValue19)
            }
            val effect = rememberedValue19 as Function0<Unit>
            // SideEffect runs the remembered effect after every successful composition of this
            // content. It must come after all constrainAs calls above, so that it sees the
            // constraints registered in this pass.
            SideEffect(effect)
    }
}
