package au.com.melmeren.point.background

import au.com.melmeren.application.model.point.RulesResponse
import au.com.melmeren.ruleEngine.model.rule.RuleSet
import au.com.melmeren.point.net.engine.EngineLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant

/**
 * Controls all logic related to downloading, providing and persisting [RuleSet]s.
 */
class RulesUpdateManager @JvmOverloads constructor(
  private val ruleSetUpdateListener: RuleSetListener,
  private val rulesPersistence: RulesCache,
  private val rulesRequestScheduler: RuleDownloadScheduler,
  private val logger: EngineLogger,
  private val dispatcherProvider: DispatcherProvider = DispatcherProvider(),
  private val prepareRulesResponse: (String) -> RulesResponse
): BackgroundController {

  /**
   * SupervisorJob keeps one failed child from cancelling the scope; once stop() cancels it,
   * start() launches nothing.
   */
  private val scope = CoroutineScope(dispatcherProvider.io + SupervisorJob())
  /**
   * Call if rules are successfully downloaded before [start] is called to also persist them.
   */
  override suspend fun handleRulesResponse(rulesResponse: String) {
    processRulesResponse(rulesResponse, true)
  }

  private suspend fun processRulesResponse(data: String, store: Boolean, refreshSeconds: Long? = null) {
    val rulesResponse = prepareRulesResponse(data)
    val ruleSet = rulesResponse.rulesSet

    // Empty rules throw before the listener is told or anything is saved; start() catches this and
    // clears the cache.
    if (ruleSet.rules.isEmpty()) {
      throw IllegalArgumentException("Rules response did not contain valid rules")
    }

    val durationSeconds = ruleSet.validDateRange.interval.toLong()

    withContext(dispatcherProvider.main) {
      ruleSetUpdateListener.onRuleSetChanged(ruleSet)
    }

    if (store) {
      // Example: a 3600-second range saved at epoch second 1000 stores expiry 4600.
      val expiry = Instant.now().plusSeconds(durationSeconds)
      rulesPersistence.saveRules(data, expiry.epochSecond)
    }

    // Only schedule a refresh when the rule set has a positive validity duration.
    if (durationSeconds > 0) {
      scheduleRulesDownload(BackgroundMode.RDI, delaySeconds = refreshSeconds ?: durationSeconds)
    }
  }

  override fun stop() {
    rulesRequestScheduler.cancelDownloads()
    scope.cancel()
  }

  private fun scheduleRulesDownload(source: BackgroundMode, delaySeconds: Long = 0) {
    logger.log("Scheduling rule download for $source in $delaySeconds seconds")
    rulesRequestScheduler.enqueueDownload(source, delaySeconds)
  }

  override fun startMode(source: BackgroundMode) {
    scheduleRulesDownload(source)
  }

  /**
   * Starts the feature. Will attempt to restore rules from the rules cache. It will also check if
   * the rules have expired and if necessary schedule a refresh.
   */
  override fun start() {
    scope.launch {
      val persistedRules = rulesPersistence.loadRules()

      if (persistedRules == null) {
        startMode(BackgroundMode.START)
        return@launch
      }

      try {
        // store is false so restoring does not overwrite the saved expiry with a later one, and the
        // refresh is due at that saved expiry.
        processRulesResponse(persistedRules.rulesString, false,
          persistedRules.expirySeconds - Instant.now().epochSecond)
      } catch (error: Throwable) {
        logger.log("Error while processing persisted rules: ${error.message}")
        // Unreadable cached rules are cleared so the next start downloads fresh rules instead of
        // failing the same way.
        rulesPersistence.clearRules()
        startMode(BackgroundMode.START)
        return@launch
      }

      val expiryTime = Instant.ofEpochSecond(persistedRules.expirySeconds)

      // Expired rules are still applied above; this adds an immediate RDI download alongside any
      // delayed one already scheduled.
      if (Instant.now().isAfter(expiryTime)) {
        startMode(BackgroundMode.RDI)
      }
    }
  }
}
