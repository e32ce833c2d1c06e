/*
 * Tests how notifications are stored, sent and retried. Rows are written and cleared through the
 * DAO, the background and retry workers post them to the stub server, and WorkManager's test
 * driver releases enqueued work by marking its constraints met. Each test gets a fresh
 * SdkTestSupport, which tearDown closes. rows() counts every table that holds part of a
 * notification and drops the empty ones, so an empty map means nothing is stored. Most tests call
 * initialize() first, so the SDK_INIT notification has been sent and its rows removed before the
 * test counts its own.
 */
package au.com.melmeren.point.background

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import au.com.melmeren.point.SdkTestSupport
import au.com.melmeren.point.data.EventDao
import au.com.melmeren.point.data.RainbowNotificationsDb
import au.com.melmeren.point.model.LocationDetails
import au.com.melmeren.point.net.engine.AppRunState
import au.com.melmeren.point.net.engine.AppState
import au.com.melmeren.point.net.engine.AuthorizationStatus
import au.com.melmeren.point.net.engine.LocationPermission
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.CrossedFence
import au.com.melmeren.point.net.engine.event.DeviceInfo
import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.NotificationType
import au.com.melmeren.point.net.engine.event.NotificationZoneInfo
import au.com.melmeren.point.net.engine.event.TriggerEvent
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import au.com.melmeren.stubserver.PointServer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class NotificationDeliveryTest {

    private lateinit var sdk: SdkTestSupport
    /**
     * This is a getter rather than a stored value because it resolves the database from the
     * current sdk's context on every use, so it follows the instance that setUp replaces.
     */
    private val dao: EventDao get() = RainbowNotificationsDb.getDatabase(sdk.context).notificationDao()

    @Before
    fun setUp() {
        sdk = SdkTestSupport()
    }

    @After
    fun tearDown() {
        sdk.close()
    }

    /**
     * The clock is read on every access, so two reads can differ by milliseconds; a test that
     * needs one exact time captures it once, as the altitude test does.
     */
    private val now: Instant get() = Instant.ofEpochMilli(System.currentTimeMillis())
    /**
     * Every event built here shares this state, so the three app_state rows counted after the
     * inserts all come from it.
     */
    private val appState = AppState(LocationPermission.ALWAYS, AuthorizationStatus.AUTHORIZED, 80, null, AppRunState.FOREGROUND, false)
    private val appInfo = AppInfo("app", "1.0", mapOf("customer" to "42"), "23", "35", "34")

    /**
     * Every optional value is set here, unlike the four-argument fix in the altitude test, which
     * leaves them out.
     */
    private fun location(time: Instant) = LocationDetails(144.9631, -37.8136, 10f, time, 12.0, 3f, 90f, 1.5f)

    /** An entry with one fence entered (two fixes, one crossing) and one fence exited. */
    private fun trigger(time: Instant = now) = TriggerEventNotification(
        NotificationType.ENTRY, appInfo,
        listOf(
            TriggerEvent.FenceEnteredEvent(UUID.randomUUID(), "Office", listOf(location(time.minusSeconds(5)), location(time)),
                listOf(CrossedFence("fence-1", "Office", time, location(time))), appState, time),
            TriggerEvent.FenceExitedEvent(UUID.randomUUID(), "Lobby", 120.0, 100.0, 60_000, listOf(location(time)), appState, time)
        ),
        UUID.randomUUID(), UUID.fromString(SdkTestSupport.PROJECT_ID), DeviceInfo(), time, UUID.randomUUID(),
        NotificationZoneInfo(UUID.randomUUID(), "Office", mapOf("floor" to "3")), 0
    )

    private fun lifecycle() = LifecycleNotification(appInfo = appInfo, triggerEvents = listOf(TriggerEvent.SdkInitEvent(appState, now)),
        installRef = UUID.randomUUID(), deviceInfo = DeviceInfo(), projectId = UUID.fromString(SdkTestSupport.PROJECT_ID),
        submissionTime = now, retryCount = 0)

    /** Rows in each table that holds a part of a notification. */
    private fun rows(): Map<String, Int> = listOf("notification_event_entity", "lifecycle_notification_event_entity", "zone_info",
        "app_info", "device_info", "event_fence_entered", "event_fence_exited", "event_lifecycle", "location", "crossed_fence", "app_state")
        .associateWith { table ->
            RainbowNotificationsDb.getDatabase(sdk.context).openHelper.readableDatabase.query("SELECT count(*) FROM `$table`")
                .use { it.moveToFirst(); it.getInt(0) }
        }.filterValues { it > 0 }

    /** Runs the enqueued work of the tag (or unique name) as if the network were there. */
    private fun runWork(tagOrName: String, unique: Boolean = false) {
        val workManager = WorkManager.getInstance(sdk.context)
        var enqueued = emptyList<WorkInfo>()
        // The test polls because enqueueing can finish after the call that asked for it. The
        // lambda keeps the ENQUEUED list it saw, so the loop below releases exactly that work.
        assertTrue("nothing enqueued for $tagOrName", SdkTestSupport.waitFor({
            enqueued = (if (unique) workManager.getWorkInfosForUniqueWork(tagOrName) else workManager.getWorkInfosByTag(tagOrName))
                .get().filter { it.state == WorkInfo.State.ENQUEUED }
            enqueued.isNotEmpty()
        }, SdkTestSupport.TIMEOUT_MS))
        // Marking the constraints met lets the driver run work that waits for a network. Only
        // ENQUEUED entries are released; finished or running ones are left alone.
        enqueued.forEach { WorkManagerTestInitHelper.getTestDriver(sdk.context)!!.setAllConstraintsMet(it.id) }
    }

    /** Initialises the SDK; its SDK_INIT is sent and no longer stored. */
    private fun initialize() {
        // A null result means initialization reported no error.
        assertNull(sdk.initialize())
        // This consumes the SDK_INIT body, so later take calls see only the test's own
        // notifications.
        assertNotNull(sdk.take(PointServer.NOTIFICATIONS))
        // The test waits for the sent SDK_INIT to be deleted, so row counts that follow start from
        // an empty store.
        assertTrue(SdkTestSupport.waitFor({ rows().isEmpty() }, SdkTestSupport.TIMEOUT_MS))
    }

    /**
     * The retry worker is built and run directly and synchronously, without WorkManager's
     * scheduling or constraints; its Result is what the retry test compares.
     */
    private fun retryRun(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder.from(sdk.context, NotificationRetryWorker::class.java).build().doWork() }

    @Test
    fun notificationsAreStoredWithAllTheirRowsAndLeaveNoneOnceSent() = runBlocking {
        val trigger = trigger()
        val lifecycle = lifecycle()

        dao.insertNotification(trigger)
        dao.insertNotification(lifecycle)

        assertEquals(listOf(trigger), dao.loadNotifications())
        assertEquals(listOf(lifecycle), dao.loadLifecycleNotifications())
        // There is one app_info and one device_info per notification, and only the trigger has
        // zone_info. app_state counts one per event: the entered and exited events plus the
        // lifecycle's SDK init event make 3.
        assertEquals(mapOf("notification_event_entity" to 1, "lifecycle_notification_event_entity" to 1, "zone_info" to 1,
            "app_info" to 2, "device_info" to 2, "event_fence_entered" to 1, "event_fence_exited" to 1, "event_lifecycle" to 1,
            "location" to 3, "crossed_fence" to 1, "app_state" to 3), rows())

        // Marking a notification sent deletes it together with every dependent row, which the
        // empty map below proves.
        dao.markNotificationSent(trigger)
        dao.markNotificationSent(lifecycle)

        assertEquals(emptyMap<String, Int>(), rows())
    }

    @Test
    fun theBackgroundWorkerPostsATriggerNotificationAndDropsItsStoredCopy() {
        initialize()
        val trigger = trigger()

        BackgroundNotificationManager(sdk.context).enqueueNotification(trigger)
        // The test relies on the manager enqueuing its work under this tag.
        runWork("BG_NOTIFICATION_WORK")

        val body = sdk.take(PointServer.NOTIFICATIONS)
        assertNotNull("no notification", body)
        // Each trigger() draws random UUIDs, so the triggerChainId identifies this notification
        // among any others posted.
        assertTrue(body, body!!.contains("\"triggerChainId\":\"${trigger.triggerChainId}\""))
        // After a successful post the stored copy is deleted. The test polls because the deletion
        // may land after the body is seen.
        assertTrue(SdkTestSupport.waitFor({ rows().isEmpty() }, SdkTestSupport.TIMEOUT_MS))
    }

    @Test
    fun aLocationWithoutAltitudeBearingOrSpeedPassesThroughTheBackgroundWorker() {
        initialize()
        val time = now
        val fix = LocationDetails(144.9631, -37.8136, 10f, time)
        // The events are replaced by one entered event with a single minimal fix and no crossed
        // fences.
        val trigger = trigger().copy(triggerEvents = listOf(
            TriggerEvent.FenceEnteredEvent(UUID.randomUUID(), "Office", listOf(fix), emptyList(), appState, time)))

        BackgroundNotificationManager(sdk.context).enqueueNotification(trigger)
        runWork("BG_NOTIFICATION_WORK")

        val body = sdk.take(PointServer.NOTIFICATIONS)
        assertNotNull("no notification", body)
        assertTrue(body, body!!.contains("\"triggerChainId\":\"${trigger.triggerChainId}\""))
        // The latitude must survive serialisation, and an absent altitude must produce no key at
        // all.
        assertTrue(body, body.contains("\"latitude\":-37.8136") && !body.contains("altitude"))
    }

    @Test
    fun aRefusedNotificationStaysStoredUntilTheRetryWorkSendsIt() {
        // Only the next post to the notifications endpoint fails (503), so the SDK_INIT sent by
        // initialize is refused.
        sdk.server.failNext(PointServer.NOTIFICATIONS, 503, 1)

        assertNull(sdk.initialize())

        // A refused notification stays stored as one lifecycle row until a retry succeeds.
        assertTrue(SdkTestSupport.waitFor({ rows()["lifecycle_notification_event_entity"] == 1 }, SdkTestSupport.TIMEOUT_MS))
        // The retry work is unique work, so it is looked up by name rather than by tag.
        runWork("NOTIFICATION_RETRY_WORK", unique = true)
        val body = sdk.take(PointServer.NOTIFICATIONS)
        assertNotNull("not sent again", body)
        assertTrue(body, body!!.contains("\"eventType\":\"sdkInit\""))
        // The resend carries retryCount raised from 0 to 1.
        assertTrue(body, body.contains("\"retryCount\":1"))
        assertTrue(SdkTestSupport.waitFor({ rows().isEmpty() }, SdkTestSupport.TIMEOUT_MS))
    }

    @Test
    fun theRetryKeepsServerErrorsAndTooManyRequestsAndDropsClientErrorsAndWeekOldNotifications() = runBlocking {
        initialize()
        dao.insertNotification(lifecycle())

        // A 500 makes the run return retry and raises the stored retryCount from 0 to 1.
        sdk.server.failNext(PointServer.NOTIFICATIONS, 500, 1)
        assertEquals(ListenableWorker.Result.retry(), retryRun())
        assertEquals(1, dao.loadLifecycleNotifications().single().retryCount)

        // the first refusal ends the run: the trigger notification, loaded first, holds the lifecycle one back
        dao.insertNotification(trigger())
        // A 429 is also kept. Only the trigger, loaded first, was attempted, so its count becomes
        // 1 and the lifecycle count stays at 1.
        sdk.server.failNext(PointServer.NOTIFICATIONS, 429, 1)
        assertEquals(ListenableWorker.Result.retry(), retryRun())
        assertEquals(1, dao.loadNotifications().single().retryCount)
        assertEquals(1, dao.loadLifecycleNotifications().single().retryCount)

        // A 400 drops the trigger, and the run goes on to send the lifecycle notification. That
        // succeeds with retryCount 2, so the result is success and nothing is left stored.
        sdk.server.failNext(PointServer.NOTIFICATIONS, 400, 1)
        assertEquals(ListenableWorker.Result.success(), retryRun())
        assertEquals(emptyMap<String, Int>(), rows())
        val body = sdk.take(PointServer.NOTIFICATIONS)
        assertTrue(body, body!!.contains("\"eventType\":\"sdkInit\"") && body.contains("\"retryCount\":2"))

        // 7 × 86400 + 60 = 604,860 s means a notification a week and a minute old. The worker
        // deletes it without posting, and the zero-wait take below confirms the server got
        // nothing.
        dao.insertNotification(trigger(now.minusSeconds(7 * 86400 + 60)))
        assertEquals(ListenableWorker.Result.success(), retryRun())
        assertEquals(emptyMap<String, Int>(), rows())
        assertNull(sdk.server.take(PointServer.NOTIFICATIONS, 0, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aSecondEnqueueFromTheSameRetrySchedulerRunsAgain() = runBlocking {
        initialize()
        // One scheduler is reused in both passes, so the second enqueue must start a new run even
        // though the unique work from the first pass has already finished.
        val scheduler = NotificationRetryScheduler(sdk.context)

        for (attempt in 1..2) {
            val trigger = trigger()
            dao.insertNotification(trigger)
            scheduler.enqueue()
            runWork("NOTIFICATION_RETRY_WORK", unique = true)
            val body = sdk.take(PointServer.NOTIFICATIONS)
            assertNotNull("attempt $attempt not sent", body)
            assertTrue(body, body!!.contains("\"triggerChainId\":\"${trigger.triggerChainId}\""))
            assertTrue(SdkTestSupport.waitFor({ rows().isEmpty() }, SdkTestSupport.TIMEOUT_MS))
        }
    }
}
