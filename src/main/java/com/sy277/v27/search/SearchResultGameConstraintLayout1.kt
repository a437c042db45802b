package com.sy277.v27.search

import android.graphics.drawable.Drawable
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.integration.compose.GlideImageKt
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
import com.sy277.v27.splitChild
import com.sy277.v31.T_FU0evQE
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Lambda

/**
 * This is the content block of a ConstraintLayout that lays out one game row in search results. It
 * takes a composer and changed flags.
 */
class SearchResultGameConstraintLayout1(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val vo: GameInfoVo
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    /**
     * This emits the row's children and their constraints, then schedules the effect that hands
     * the scope and state holders to the channel side.
     */
    override
    operator fun invoke(composer: Composer, i: Int) {
        ComposerKt.sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
        // The low two bits of the changed flags equal 2 only when the caller reports nothing
        // changed. Together with composer.skipping, that means the whole row can be skipped and
        // its last output reused. Any other value forces the body to run.
        if ((i and 3) != 2 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-74958949, i, -1, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
            }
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
            val scope = scope
            composer.startReplaceGroup(1231474119)
            ComposerKt.sourceInformation(composer, "C85@3195L68,88@3265L48,82@3102L211,109@3824L74,101@3627L276:game.kt#mr0wqe")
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
            val iconModifier: Modifier = ClipKt.clip(SizeKt.size_3ABfNKs(Modifier, Dp.constructor_impl(84f)), RCS10)
            composer.startReplaceGroup(1849434622)
            ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
            // Constraint blocks that capture no reference are stateless singletons, so they are
            // remembered once with no keys. Blocks that capture references are keyed on those
            // references with changed() instead.
            var rememberedValue: Any? = composer.rememberedValue()
            if (rememberedValue === Composer.Empty) {
                rememberedValue = SearchResultGame2_1_1.INSTANCE
                composer.updateRememberedValue(rememberedValue)
            }
            val iconConstraints: Function1<Any?, Unit> = rememberedValue as Function1<Any?, Unit>
            composer.endReplaceGroup()
            val constrainAs: Modifier = scope.constrainAs(iconModifier, iconRef, iconConstraints)
            composer.startReplaceGroup(1849434622)
            ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
            var rememberedValue2: Any? = composer.rememberedValue()
            if (rememberedValue2 === Composer.Empty) {
                rememberedValue2 = SearchResultGame2_2_1.INSTANCE
                composer.updateRememberedValue(rememberedValue2)
            }
            val requestTransform = rememberedValue2 as RequestBuilderTransform<Drawable>
            composer.endReplaceGroup()
            GlideImageKt.GlideImage(url, null, constrainAs, null, null, 0.0f, null, null, null, null, requestTransform, composer, 48, 6, 1016)
            composer.startReplaceGroup(593919790)
            ComposerKt.sourceInformation(composer, "92@3350L32,94@3446L65,92@3344L208")
            // The new badge appears only when if_newest is exactly 1. It gets a fresh reference
            // from createRef and is positioned relative to the icon.
            if (vo.if_newest == 1) {
                val painterResource = PainterResources_androidKt.painterResource(R.mipmap.gi_new, composer, 0)
                val size = SizeKt.size_3ABfNKs(Modifier, Dp.constructor_impl(30f))
                val createRef = scope.createRef()
                composer.startReplaceGroup(5004770)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                // The badge constraint captures iconRef, so it is rebuilt only when iconRef
                // changes. That keeps the constrainAs modifier stable across recompositions.
                val changed = composer.changed(iconRef)
                var rememberedValue3: Any? = composer.rememberedValue()
                if (changed || rememberedValue3 === Composer.Empty) {
                    rememberedValue3 = SearchResultGame2_3_1(iconRef)
                    composer.updateRememberedValue(rememberedValue3)
                }
                composer.endReplaceGroup()
                val constrainAs2: Modifier = scope.constrainAs(size, createRef, rememberedValue3 as Function1<Any?, Unit>)
                // FillBounds stretches the badge image to the full 30x30dp box regardless of its
                // own aspect ratio.
                ImageKt.Image(painterResource, null, constrainAs2, null, ContentScale.FillBounds, 0.0f, null, composer, 24624, 104)
            }
            composer.endReplaceGroup()
            // gamename_a must be non-null, since the !! throws otherwise. It is split against the
            // current search keyword into text parts, each flagged as matching or not.
            val splitChild: List<Pair<String, Boolean>> = splitChild(this.vo.gamename_a!!, SearchVM.kw)
            // The parts matching the search keyword get the highlight style
            val nameBuilder = AnnotatedString.Builder()
            for (part in splitChild) {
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
            val modifier = Modifier
            composer.startReplaceGroup(-1633490746)
            ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
            // The name's constraints read both iconRef and infoRef, so a change to either
            // recreates the block.
            val changed2 = composer.changed(iconRef) or composer.changed(infoRef)
            var rememberedValue4: Any? = composer.rememberedValue()
            if (changed2 || rememberedValue4 === Composer.Empty) {
                rememberedValue4 = SearchResultGame2_5_1(iconRef, infoRef)
                composer.updateRememberedValue(rememberedValue4)
            }
            composer.endReplaceGroup()
            TextKt.Text_IbK3jfQ(annotatedName, scope.constrainAs(modifier, nameRef, rememberedValue4 as Function1<Any?, Unit>), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, null, composer, 0, 0, 262140)
            // A null secondary name is treated as empty, and an empty one hides the sub-name chip
            // entirely.
            var gamenameB: String? = this.vo.gamename_b
            if (gamenameB == null) {
                gamenameB = ""
            }
            composer.startReplaceGroup(593939650)
            ComposerKt.sourceInformation(composer, "121@4081L71,117@3962L199")
            if (gamenameB.length > 0) {
                // The width is capped at 0 to 165dp before the background is drawn. The padding of
                // 4.5dp by 1dp comes after the background, so the grey fill covers the padding as
                // well as the text.
                val subNameModifier: Modifier = PaddingKt.padding_VpY3zN4(BackgroundKt.background_bw27NRU(SizeKt.widthIn_VpY3zN4(Modifier, Dp.constructor_impl(0f), Dp.constructor_impl(165f)), CF6, RCS4), Dp.constructor_impl(4.5f), Dp.constructor_impl(1f))
                composer.startReplaceGroup(5004770)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed3 = composer.changed(nameRef)
                var rememberedValue5: Any? = composer.rememberedValue()
                if (changed3 || rememberedValue5 === Composer.Empty) {
                    rememberedValue5 = SearchResultGame2_6_1(nameRef)
                    composer.updateRememberedValue(rememberedValue5)
                }
                composer.endReplaceGroup()
                T_FU0evQE(gamenameB, scope.constrainAs(subNameModifier, subNameRef, rememberedValue5 as Function1<Any?, Unit>), C6, 11, false, false, composer, 3456, 48)
            }
            composer.endReplaceGroup()
            // game_type 3 shows a fixed text in the info slot. Every other type shows the client
            // size with an "MB" suffix, for example client_size 125 gives "125MB".
            if (vo.game_type == 3) {
                composer.startReplaceGroup(1232508557)
                ComposerKt.sourceInformation(composer, "127@4233L64,127@4196L110")
                val modifier2 = Modifier
                composer.startReplaceGroup(-1633490746)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed4 = composer.changed(iconRef) or composer.changed(nameRef)
                var rememberedValue6: Any? = composer.rememberedValue()
                if (changed4 || rememberedValue6 === Composer.Empty) {
                    rememberedValue6 = SearchResultGame2_7_1(iconRef, nameRef)
                    composer.updateRememberedValue(rememberedValue6)
                }
                composer.endReplaceGroup()
                T_FU0evQE("H5游戏", scope.constrainAs(modifier2, infoRef, rememberedValue6 as Function1<Any?, Unit>), C9, 11, false, false, composer, 3462, 48)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1232633022)
                ComposerKt.sourceInformation(composer, "132@4373L64,132@4321L125")
                val str: String = "${this.vo.client_size}MB"
                val modifier3 = Modifier
                composer.startReplaceGroup(-1633490746)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed5 = composer.changed(iconRef) or composer.changed(nameRef)
                var rememberedValue7: Any? = composer.rememberedValue()
                if (changed5 || rememberedValue7 === Composer.Empty) {
                    rememberedValue7 = SearchResultGame2_8_1(iconRef, nameRef)
                    composer.updateRememberedValue(rememberedValue7)
                }
                composer.endReplaceGroup()
                T_FU0evQE(str, scope.constrainAs(modifier3, infoRef, rememberedValue7 as Function1<Any?, Unit>), C9, 11, false, false, composer, 3456, 48)
                composer.endReplaceGroup()
            }
            // genreStr1 must be non-null, since the !! throws otherwise. At most two genre chips
            // are shown, from indices 0 and 1, and further entries are ignored.
            val genreStr1 = vo.genreStr1
            composer.startReplaceGroup(593957171)
            ComposerKt.sourceInformation(composer, "142@4614L71,139@4514L180")
            if (!genreStr1!!.isEmpty()) {
                val genreModifier: Modifier = PaddingKt.padding_VpY3zN4(BackgroundKt.background_bw27NRU(Modifier, CF6, RCS4), Dp.constructor_impl(4.5f), Dp.constructor_impl(1f))
                composer.startReplaceGroup(5004770)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed6 = composer.changed(infoRef)
                var rememberedValue8: Any? = composer.rememberedValue()
                if (changed6 || rememberedValue8 === Composer.Empty) {
                    rememberedValue8 = SearchResultGame2_9_1(infoRef)
                    composer.updateRememberedValue(rememberedValue8)
                }
                composer.endReplaceGroup()
                T_FU0evQE(genreStr1.get(0), scope.constrainAs(genreModifier, genreRef1, rememberedValue8 as Function1<Any?, Unit>), C6, 11, false, false, composer, 3456, 48)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(593964081)
            ComposerKt.sourceInformation(composer, "151@4826L73,148@4726L182")
            // The second genre chip is chained after genreRef1. When the list has a single entry,
            // genreRef2 stays unused.
            if (genreStr1.size > 1) {
                val modifier4: Modifier = PaddingKt.padding_VpY3zN4(BackgroundKt.background_bw27NRU(Modifier, CF6, RCS4), Dp.constructor_impl(4.5f), Dp.constructor_impl(1f))
                composer.startReplaceGroup(-1633490746)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed7 = composer.changed(infoRef) or composer.changed(genreRef1)
                var rememberedValue9: Any? = composer.rememberedValue()
                if (changed7 || rememberedValue9 === Composer.Empty) {
                    rememberedValue9 = SearchResultGame2_10_1(infoRef, genreRef1)
                    composer.updateRememberedValue(rememberedValue9)
                }
                composer.endReplaceGroup()
                T_FU0evQE(genreStr1.get(1), scope.constrainAs(modifier4, genreRef2, rememberedValue9 as Function1<Any?, Unit>), C6, 11, false, false, composer, 3456, 48)
            }
            composer.endReplaceGroup()
            // Labels and summary share the slot under the info line and never show together. When
            // the label list is null or empty, the summary takes that place instead.
            val itemLabels = vo.itemLabels()
            if (itemLabels != null && !itemLabels.isEmpty()) {
                composer.startReplaceGroup(1233312542)
                ComposerKt.sourceInformation(composer, "")
                // Only the first three labels are shown, each chained after the previous one
                itemLabels.forEachIndexed { index, label ->
                    if (index != 0) {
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
                                ComposerKt.sourceInformation(composer, "186@5789L77,182@5638L288")
                                // The border is applied before the padding, so the 0.5dp outline
                                // encloses the 4dp horizontal and 1.5dp vertical padding around
                                // the text. Swapping the order would draw the border tight against
                                // the text.
                                val border = BorderKt.border_xT4_qwU(Modifier, Dp.constructor_impl(0.5f), CMain, RCS4)
                                val paddingVertical = Dp.constructor_impl(1.5f)
                                val wrapContentSize: Modifier = SizeKt.wrapContentSize(PaddingKt.padding_VpY3zN4(border, Dp.constructor_impl(4f), paddingVertical))
                                composer.startReplaceGroup(-1633490746)
                                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                                val changed8 = composer.changed(labelRef1) or composer.changed(labelRef2)
                                var rememberedValue10: Any? = composer.rememberedValue()
                                if (changed8 || rememberedValue10 === Composer.Empty) {
                                    rememberedValue10 = SearchResultGame2_11_5_1(labelRef1, labelRef2)
                                    composer.updateRememberedValue(rememberedValue10)
                                }
                                composer.endReplaceGroup()
                                val constrainAs3: Modifier = scope.constrainAs(wrapContentSize, labelRef3, rememberedValue10 as Function1<Any?, Unit>)
                                val centerAlignment = Alignment.Center
                                ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                                val maybeCachedBoxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment, false)
                                ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                                val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                                val currentCompositionLocalMap = composer.currentCompositionLocalMap
                                val materializeModifier = ComposedModifierKt.materializeModifier(composer, constrainAs3)
                                val constructor = ComposeUiNode.Constructor
                                ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                                // The node can only be emitted into the UI applier, and any other
                                // applier stops here.
                                if (!(composer.applier is Applier<*>)) {
                                    ComposablesKt.invalidApplier()
                                }
                                composer.startReusableNode()
                                // A new layout node is created only on first insertion. On
                                // recomposition the existing node is reused, and only its
                                // properties are updated below.
                                if (composer.inserting) {
                                    composer.createNode(constructor)
                                } else {
                                    composer.useNode()
                                }
                                val nodeComposer = Updater.constructor_impl(composer)
                                Updater.set_impl_2(nodeComposer, maybeCachedBoxMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                                Updater.set_impl_2(nodeComposer, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                                // The composite key hash is pushed to the node only when the node
                                // is new or the hash differs from the remembered one. This avoids
                                // redundant updates on each pass.
                                if (nodeComposer.inserting || nodeComposer.rememberedValue() != currentCompositeKeyHash) {
                                    nodeComposer.updateRememberedValue(currentCompositeKeyHash)
                                    nodeComposer.apply(currentCompositeKeyHash, setCompositeKeyHash)
                                }
                                Updater.set_impl_2(nodeComposer, materializeModifier, ComposeUiNode.SetModifier)
                                ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                                val boxScopeInstance: BoxScopeInstance = BoxScopeInstance
                                ComposerKt.sourceInformationMarkerStart(composer, 989055850, "C190@5894L25:game.kt#mr0wqe")
                                // The label must be non-null here, since the !! throws otherwise.
                                T_FU0evQE(label!!, Modifier, CMain, 11, false, false, composer, 3504, 48)
                                ComposerKt.sourceInformationMarkerEnd(composer)
                                ComposerKt.sourceInformationMarkerEnd(composer)
                                composer.endNode()
                                ComposerKt.sourceInformationMarkerEnd(composer)
                                ComposerKt.sourceInformationMarkerEnd(composer)
                                ComposerKt.sourceInformationMarkerEnd(composer)
                                composer.endReplaceGroup()
                            }
                        } else {
                            // The second label is constrained only against labelRef1, so it always
                            // sits relative to the first label.
                            composer.startReplaceGroup(1923331322)
                            ComposerKt.sourceInformation(composer, "175@5489L77,171@5338L288")
                            val border5 = BorderKt.border_xT4_qwU(Modifier, Dp.constructor_impl(0.5f), CMain, RCS4)
                            val paddingVertical2 = Dp.constructor_impl(1.5f)
                            val wrapContentSize2: Modifier = SizeKt.wrapContentSize(PaddingKt.padding_VpY3zN4(border5, Dp.constructor_impl(4f), paddingVertical2))
                            composer.startReplaceGroup(5004770)
                            ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                            val changed9 = composer.changed(labelRef1)
                            var rememberedValue11: Any? = composer.rememberedValue()
                            if (changed9 || rememberedValue11 === Composer.Empty) {
                                rememberedValue11 = SearchResultGame2_11_3_1(labelRef1)
                                composer.updateRememberedValue(rememberedValue11)
                            }
                            composer.endReplaceGroup()
                            val constrainAs4: Modifier = scope.constrainAs(wrapContentSize2, labelRef2, rememberedValue11 as Function1<Any?, Unit>)
                            val centerAlignment2 = Alignment.Center
                            ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                            val maybeCachedBoxMeasurePolicy2 = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment2, false)
                            ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                            val currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                            val currentCompositionLocalMap2 = composer.currentCompositionLocalMap
                            val materializeModifier2 = ComposedModifierKt.materializeModifier(composer, constrainAs4)
                            val constructor2 = ComposeUiNode.Constructor
                            ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                            if (!(composer.applier is Applier<*>)) {
                                ComposablesKt.invalidApplier()
                            }
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode(constructor2)
                            } else {
                                composer.useNode()
                            }
                            val nodeComposer2 = Updater.constructor_impl(composer)
                            Updater.set_impl_2(nodeComposer2, maybeCachedBoxMeasurePolicy2, ComposeUiNode.SetMeasurePolicy)
                            Updater.set_impl_2(nodeComposer2, currentCompositionLocalMap2, ComposeUiNode.SetResolvedCompositionLocals)
                            val setCompositeKeyHash2 = ComposeUiNode.SetCompositeKeyHash
                            if (nodeComposer2.inserting || nodeComposer2.rememberedValue() != currentCompositeKeyHash2) {
                                nodeComposer2.updateRememberedValue(currentCompositeKeyHash2)
                                nodeComposer2.apply(currentCompositeKeyHash2, setCompositeKeyHash2)
                            }
                            Updater.set_impl_2(nodeComposer2, materializeModifier2, ComposeUiNode.SetModifier)
                            ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                            val boxScopeInstance2: BoxScopeInstance = BoxScopeInstance
                            ComposerKt.sourceInformationMarkerStart(composer, 1547039913, "C179@5594L25:game.kt#mr0wqe")
                            T_FU0evQE(label!!, Modifier, CMain, 11, false, false, composer, 3504, 48)
                            ComposerKt.sourceInformationMarkerEnd(composer)
                            ComposerKt.sourceInformationMarkerEnd(composer)
                            composer.endNode()
                            ComposerKt.sourceInformationMarkerEnd(composer)
                            ComposerKt.sourceInformationMarkerEnd(composer)
                            ComposerKt.sourceInformationMarkerEnd(composer)
                            composer.endReplaceGroup()
                        }
                    } else {
                        // The first label is anchored to infoRef and nameRef. Its reference must
                        // exist before the second and third labels, which chain off labelRef1 and
                        // labelRef2.
                        composer.startReplaceGroup(1923321691)
                        ComposerKt.sourceInformation(composer, "164@5188L78,160@5037L289")
                        val border9 = BorderKt.border_xT4_qwU(Modifier, Dp.constructor_impl(0.5f), CMain, RCS4)
                        val paddingVertical3 = Dp.constructor_impl(1.5f)
                        val wrapContentSize3: Modifier = SizeKt.wrapContentSize(PaddingKt.padding_VpY3zN4(border9, Dp.constructor_impl(4f), paddingVertical3))
                        composer.startReplaceGroup(-1633490746)
                        ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                        val changed10 = composer.changed(infoRef) or composer.changed(nameRef)
                        var rememberedValue12: Any? = composer.rememberedValue()
                        if (changed10 || rememberedValue12 === Composer.Empty) {
                            rememberedValue12 = SearchResultGame2_11_1_1(infoRef, nameRef)
                            composer.updateRememberedValue(rememberedValue12)
                        }
                        composer.endReplaceGroup()
                        val constrainAs5: Modifier = scope.constrainAs(wrapContentSize3, labelRef1, rememberedValue12 as Function1<Any?, Unit>)
                        val centerAlignment3 = Alignment.Center
                        ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                        val maybeCachedBoxMeasurePolicy3 = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment3, false)
                        ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                        val currentCompositeKeyHash3 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val currentCompositionLocalMap3 = composer.currentCompositionLocalMap
                        val materializeModifier3 = ComposedModifierKt.materializeModifier(composer, constrainAs5)
                        val constructor3 = ComposeUiNode.Constructor
                        ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                        if (!(composer.applier is Applier<*>)) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor3)
                        } else {
                            composer.useNode()
                        }
                        val nodeComposer3 = Updater.constructor_impl(composer)
                        Updater.set_impl_2(nodeComposer3, maybeCachedBoxMeasurePolicy3, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl_2(nodeComposer3, currentCompositionLocalMap3, ComposeUiNode.SetResolvedCompositionLocals)
                        val setCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
                        if (nodeComposer3.inserting || nodeComposer3.rememberedValue() != currentCompositeKeyHash3) {
                            nodeComposer3.updateRememberedValue(currentCompositeKeyHash3)
                            nodeComposer3.apply(currentCompositeKeyHash3, setCompositeKeyHash3)
                        }
                        Updater.set_impl_2(nodeComposer3, materializeModifier3, ComposeUiNode.SetModifier)
                        ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                        val boxScopeInstance3: BoxScopeInstance = BoxScopeInstance
                        ComposerKt.sourceInformationMarkerStart(composer, -171314894, "C168@5294L25:game.kt#mr0wqe")
                        T_FU0evQE(label!!, Modifier, CMain, 11, false, false, composer, 3504, 48)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endNode()
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endReplaceGroup()
                    }
                }
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1234253547)
                ComposerKt.sourceInformation(composer, "198@6060L72,195@5952L208")
                var game_summary: String? = vo.game_summary
                if (game_summary == null) {
                    game_summary = ""
                }
                // The summary is capped at 165dp wide and grows in height to fit the text. A null
                // summary is shown as an empty string.
                val modifier6: Modifier = SizeKt.wrapContentHeight(SizeKt.widthIn_VpY3zN4(Modifier, Dp.constructor_impl(0f), Dp.constructor_impl(165f)))
                composer.startReplaceGroup(-1633490746)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                val changed11 = composer.changed(infoRef) or composer.changed(nameRef)
                var rememberedValue13: Any? = composer.rememberedValue()
                if (changed11 || rememberedValue13 === Composer.Empty) {
                    rememberedValue13 = SearchResultGame2_12_1(infoRef, nameRef)
                    composer.updateRememberedValue(rememberedValue13)
                }
                composer.endReplaceGroup()
                T_FU0evQE(game_summary, scope.constrainAs(modifier6, summaryRef, rememberedValue13 as Function1<Any?, Unit>), C9, 11, false, true, composer, 200064, 16)
                composer.endReplaceGroup()
            }
            // The action area shows exactly one item, all anchored to actionRef, in this priority:
            // reservable (game_reserve == 1) first, then free (is_free == 1), then game_type 3,
            // then showDiscount() == 1, and otherwise the default image. Reordering the branches
            // changes which badge wins when several flags are set.
            if (vo.game_reserve == 1) {
                composer.startReplaceGroup(1234498137)
                ComposerKt.sourceInformation(composer, "208@6298L67,204@6198L226")
                // The reserve button is a fixed 58x26dp box filled with the main colour, and its
                // text is centered.
                val reserveModifier: Modifier = BackgroundKt.background_bw27NRU(SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(58f)), Dp.constructor_impl(26f)), CMain, RCS)
                composer.startReplaceGroup(1849434622)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                var rememberedValue14: Any? = composer.rememberedValue()
                if (rememberedValue14 === Composer.Empty) {
                    rememberedValue14 = SearchResultGame2_13_1.INSTANCE
                    composer.updateRememberedValue(rememberedValue14)
                }
                composer.endReplaceGroup()
                val constrainAs6: Modifier = scope.constrainAs(reserveModifier, actionRef, rememberedValue14 as Function1<Any?, Unit>)
                val centerAlignment4 = Alignment.Center
                ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                val maybeCachedBoxMeasurePolicy4 = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment4, false)
                ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash4 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap4 = composer.currentCompositionLocalMap
                val materializeModifier4 = ComposedModifierKt.materializeModifier(composer, constrainAs6)
                val constructor4 = ComposeUiNode.Constructor
                ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                if (!(composer.applier is Applier<*>)) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor4)
                } else {
                    composer.useNode()
                }
                val nodeComposer4 = Updater.constructor_impl(composer)
                Updater.set_impl_2(nodeComposer4, maybeCachedBoxMeasurePolicy4, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl_2(nodeComposer4, currentCompositionLocalMap4, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash4 = ComposeUiNode.SetCompositeKeyHash
                if (nodeComposer4.inserting || nodeComposer4.rememberedValue() != currentCompositeKeyHash4) {
                    nodeComposer4.updateRememberedValue(currentCompositeKeyHash4)
                    nodeComposer4.apply(currentCompositeKeyHash4, setCompositeKeyHash4)
                }
                Updater.set_impl_2(nodeComposer4, materializeModifier4, ComposeUiNode.SetModifier)
                ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                val boxScopeInstance4: BoxScopeInstance = BoxScopeInstance
                ComposerKt.sourceInformationMarkerStart(composer, 1430535244, "C212@6391L28:game.kt#mr0wqe")
                T_FU0evQE("预约", Modifier, White, 13, false, false, composer, 3510, 48)
                ComposerKt.sourceInformationMarkerEnd(composer)
                ComposerKt.sourceInformationMarkerEnd(composer)
                composer.endNode()
                ComposerKt.sourceInformationMarkerEnd(composer)
                ComposerKt.sourceInformationMarkerEnd(composer)
                ComposerKt.sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
            } else if (vo.is_free == 1) {
                composer.startReplaceGroup(1234757328)
                ComposerKt.sourceInformation(composer, "215@6466L33,217@6556L67,215@6460L203")
                val painterResource2 = PainterResources_androidKt.painterResource(R.mipmap.gi_free, composer, 0)
                // FillWidth keeps the image's aspect ratio at 60dp wide, so its height follows the
                // drawable.
                val width = SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(60f))
                composer.startReplaceGroup(1849434622)
                ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                var rememberedValue15: Any? = composer.rememberedValue()
                if (rememberedValue15 === Composer.Empty) {
                    rememberedValue15 = SearchResultGame2_15_1.INSTANCE
                    composer.updateRememberedValue(rememberedValue15)
                }
                composer.endReplaceGroup()
                val constrainAs7: Modifier = scope.constrainAs(width, actionRef, rememberedValue15 as Function1<Any?, Unit>)
                ImageKt.Image(painterResource2, null, constrainAs7, null, ContentScale.FillWidth, 0.0f, null, composer, 24624, 104)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1234993300)
                ComposerKt.sourceInformation(composer, "")
                // The game_type 3 check here only applies when the game is neither reservable nor
                // free. In that case it replaces the discount and default badges.
                if (vo.game_type == 3) {
                    composer.startReplaceGroup(1235002445)
                    ComposerKt.sourceInformation(composer, "227@6811L70,223@6707L236")
                    val playModifier: Modifier = BackgroundKt.background_bw27NRU(SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(58f)), Dp.constructor_impl(26f)), CMain, RCS)
                    composer.startReplaceGroup(1849434622)
                    ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                    var rememberedValue16: Any? = composer.rememberedValue()
                    if (rememberedValue16 === Composer.Empty) {
                        rememberedValue16 = SearchResultGame2_16_1.INSTANCE
                        composer.updateRememberedValue(rememberedValue16)
                    }
                    composer.endReplaceGroup()
                    val constrainAs8: Modifier = scope.constrainAs(playModifier, actionRef, rememberedValue16 as Function1<Any?, Unit>)
                    val centerAlignment5 = Alignment.Center
                    ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                    val maybeCachedBoxMeasurePolicy5 = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment5, false)
                    ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                    val currentCompositeKeyHash5 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                    val currentCompositionLocalMap5 = composer.currentCompositionLocalMap
                    val materializeModifier5 = ComposedModifierKt.materializeModifier(composer, constrainAs8)
                    val constructor5 = ComposeUiNode.Constructor
                    ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                    if (!(composer.applier is Applier<*>)) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor5)
                    } else {
                        composer.useNode()
                    }
                    val nodeComposer5 = Updater.constructor_impl(composer)
                    Updater.set_impl_2(nodeComposer5, maybeCachedBoxMeasurePolicy5, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl_2(nodeComposer5, currentCompositionLocalMap5, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash5 = ComposeUiNode.SetCompositeKeyHash
                    if (nodeComposer5.inserting || nodeComposer5.rememberedValue() != currentCompositeKeyHash5) {
                        nodeComposer5.updateRememberedValue(currentCompositeKeyHash5)
                        nodeComposer5.apply(currentCompositeKeyHash5, setCompositeKeyHash5)
                    }
                    Updater.set_impl_2(nodeComposer5, materializeModifier5, ComposeUiNode.SetModifier)
                    ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                    val boxScopeInstance5: BoxScopeInstance = BoxScopeInstance
                    ComposerKt.sourceInformationMarkerStart(composer, 1630166567, "C231@6908L29:game.kt#mr0wqe")
                    T_FU0evQE("开始玩", Modifier, White, 13, false, false, composer, 3510, 48)
                    ComposerKt.sourceInformationMarkerEnd(composer)
                    ComposerKt.sourceInformationMarkerEnd(composer)
                    composer.endNode()
                    ComposerKt.sourceInformationMarkerEnd(composer)
                    ComposerKt.sourceInformationMarkerEnd(composer)
                    ComposerKt.sourceInformationMarkerEnd(composer)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1235263217)
                    ComposerKt.sourceInformation(composer, "")
                    // The discount button appears only when showDiscount() returns exactly 1. Its
                    // text is discount1 followed by the localized suffix, for example discount1
                    // 5.5 gives "5.5" plus that suffix.
                    if (this.vo.showDiscount() == 1) {
                        composer.startReplaceGroup(1235288513)
                        ComposerKt.sourceInformation(composer, "239@7103L73,235@6995L278")
                        val discountModifier: Modifier = BackgroundKt.background_bw27NRU(SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(58f)), Dp.constructor_impl(26f)), CMain, RCS)
                        composer.startReplaceGroup(1849434622)
                        ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                        var rememberedValue17: Any? = composer.rememberedValue()
                        if (rememberedValue17 === Composer.Empty) {
                            rememberedValue17 = SearchResultGame2_18_1.INSTANCE
                            composer.updateRememberedValue(rememberedValue17)
                        }
                        composer.endReplaceGroup()
                        val constrainAs9: Modifier = scope.constrainAs(discountModifier, actionRef, rememberedValue17 as Function1<Any?, Unit>)
                        val centerAlignment6 = Alignment.Center
                        ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
                        val maybeCachedBoxMeasurePolicy6 = BoxKt.maybeCachedBoxMeasurePolicy(centerAlignment6, false)
                        ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
                        val currentCompositeKeyHash6 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val currentCompositionLocalMap6 = composer.currentCompositionLocalMap
                        val materializeModifier6 = ComposedModifierKt.materializeModifier(composer, constrainAs9)
                        val constructor6 = ComposeUiNode.Constructor
                        ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
                        if (!(composer.applier is Applier<*>)) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor6)
                        } else {
                            composer.useNode()
                        }
                        val nodeComposer6 = Updater.constructor_impl(composer)
                        Updater.set_impl_2(nodeComposer6, maybeCachedBoxMeasurePolicy6, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl_2(nodeComposer6, currentCompositionLocalMap6, ComposeUiNode.SetResolvedCompositionLocals)
                        val setCompositeKeyHash6 = ComposeUiNode.SetCompositeKeyHash
                        if (nodeComposer6.inserting || nodeComposer6.rememberedValue() != currentCompositeKeyHash6) {
                            nodeComposer6.updateRememberedValue(currentCompositeKeyHash6)
                            nodeComposer6.apply(currentCompositeKeyHash6, setCompositeKeyHash6)
                        }
                        Updater.set_impl_2(nodeComposer6, materializeModifier6, ComposeUiNode.SetModifier)
                        ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
                        val boxScopeInstance6: BoxScopeInstance = BoxScopeInstance
                        ComposerKt.sourceInformationMarkerStart(composer, 1383262178, "C243@7204L62:game.kt#mr0wqe")
                        T_FU0evQE("${this.vo.discount1}${BaseApp.getS(R.string.zhe)}", Modifier, White, 13, false, false, composer, 3504, 48)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endNode()
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1235581153)
                        ComposerKt.sourceInformation(composer, "246@7298L34,248@7393L73,246@7292L214")
                        // This is the fallback badge when no other action applies. It is 48dp
                        // wide, and its height follows the image's aspect ratio.
                        val painterResource3 = PainterResources_androidKt.painterResource(R.mipmap.gi_rewan, composer, 0)
                        val width2 = SizeKt.width_3ABfNKs(Modifier, Dp.constructor_impl(48f))
                        composer.startReplaceGroup(1849434622)
                        ComposerKt.sourceInformation(composer, "CC(remember):game.kt#9igjgp")
                        var rememberedValue18: Any? = composer.rememberedValue()
                        if (rememberedValue18 === Composer.Empty) {
                            rememberedValue18 = SearchResultGame2_20_1.INSTANCE
                            composer.updateRememberedValue(rememberedValue18)
                        }
                        composer.endReplaceGroup()
                        val constrainAs10: Modifier = scope.constrainAs(width2, actionRef, rememberedValue18 as Function1<Any?, Unit>)
                        ImageKt.Image(painterResource3, null, constrainAs10, null, ContentScale.FillWidth, 0.0f, null, composer, 24624, 104)
                        composer.endReplaceGroup()
                    }
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            ComposerKt.sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
            // The effect object is rebuilt only when the scope or the channel instance changes.
            // start and end are state holders, so the same holders are captured and their current
            // values are read when the effect runs.
            val changed12 = composer.changedInstance(scope) or composer.changedInstance(this.channel)
            val scope2 = scope
            val start = this.start
            val end = this.end
            val channel = this.channel
            var rememberedValue19: Any? = composer.rememberedValue()
            if (changed12 || rememberedValue19 === Composer.Empty) {
                rememberedValue19 = SearchResultGameConstraintLayout1Effect(scope2, start, end, channel)
                composer.updateRememberedValue(rememberedValue19)
            }
            val effect = rememberedValue19 as Function0<Unit>
            ComposerKt.sourceInformationMarkerEnd(composer)
            // SideEffect runs the remembered effect after every successful composition of this
            // content. It must come after all constrainAs calls above, so that it sees the
            // constraints registered in this pass.
            EffectsKt.SideEffect(effect, composer, 0)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // When skipped, the previously composed row and its constraints are kept as they were.
            composer.skipToGroupEnd()
        }
    }
}
