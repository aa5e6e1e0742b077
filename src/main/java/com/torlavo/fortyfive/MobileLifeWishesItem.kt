package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Item content for a lazy list, called as MobileLifeWishesItem(…)(this) inside an item body, so an
 * instance serves where an item body is expected. All field text and form visibility live
 * in caller-owned states and survive this item being disposed.
 */
internal class MobileLifeWishesItem(
    private val data: MobileLifeStyleSnapshot,
    private val wishFormVisibleState: MutableState<Boolean>,
    private val wishTitleState: MutableState<String>,
    private val wishWhyState: MutableState<String>,
    private val wishDateState: MutableState<String>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val reload: () -> Unit,
    private val formMessageState: MutableState<String>
) : ItemContent {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        val wishes = data.wishes
        val wishFormVisible = wishFormVisibleState.value
        // Toggles rather than sets, so each call flips the form between shown and hidden.
        val onWishFormVisibleChange = { wishFormVisibleState.value = !wishFormVisibleState.value }
        val wishTitle = wishTitleState.value
        val onWishTitleChange = { value: String -> wishTitleState.value = value }
        val wishWhy = wishWhyState.value
        val onWishWhyChange = { value: String -> wishWhyState.value = value }
        val wishDate = wishDateState.value
        val onWishDateChange = { value: String -> wishDateState.value = value }
        // State holders go in as keys, not their values, so typing does not rebuild the action.
        // saveWish gets the holders and works with whatever the fields contain when it runs.
        val saveWishAction = remember(
            wishTitleState,
            scope,
            client,
            wishWhyState,
            wishDateState,
            wishFormVisibleState,
            reload
        ) {
            {
                saveWish(
                    scope,
                    wishTitleState,
                    formMessageState,
                    client,
                    reload,
                    wishWhyState,
                    wishDateState,
                    wishFormVisibleState
                )
            }
        }
        LifeWishesCard(
            wishes = wishes,
            formVisible = wishFormVisible,
            onToggleForm = onWishFormVisibleChange,
            title = wishTitle,
            onTitleChange = onWishTitleChange,
            why = wishWhy,
            onWhyChange = onWishWhyChange,
            date = wishDate,
            onDateChange = onWishDateChange,
            onSaveWish = saveWishAction,
            scope = scope,
            client = client,
            reload = reload
        )
    }
}
