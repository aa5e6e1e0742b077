/*
 * Lazy-list items that pass a loading flag, an error and a retry callback to MobileLoadStatus, one
 * for the customer load and one for the module load. Each reads State.value during composition, so
 * a new load result recomposes it.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class MobileLoadStatusItem(
    private val reload: () -> Unit,
    private val result: State<MobileLoad<List<MobileProspect>>>,
) : ItemContent {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        MobileLoadStatus(result.value.loading, result.value.error, reload)
    }
}

/**
 * Unlike the customer variant, this class does not implement ItemContent; callers invoke it
 * directly with the scope.
 */
private class MobileModulesLoadStatusItem(
    private val reload: () -> kotlin.Unit,
    private val modulesResult: State<com.torlavo.fortyfive.MobileLoad<List<com.torlavo.fortyfive.MobileModule>>>,
) {
  @Composable
  operator fun invoke(
        scope: LazyItemScope,
    ) {
    MobileLoadStatus(
      loading = modulesResult.value.loading,
      error = modulesResult.value.error,
      retry = reload,
    )
  }
}
