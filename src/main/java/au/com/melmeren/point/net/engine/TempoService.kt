/*
 * Configures and starts Tempo through a builder, and offers static stop, running-state and
 * notification-id calls. TempoBuilder collects the notification, notification id and destination
 * id. Its start copies them into a new TempoService, which checks them and passes them to
 * ServiceManagerWorker. A missing notification or destination id is reported to the listener as a
 * BDTempoError, and nothing is started. The companion calls go straight to the
 * ServiceManagerWorker instance for the given context.
 */
package au.com.melmeren.point.net.engine

import android.app.Notification
import android.content.Context

import au.com.melmeren.point.BDTempoError
import au.com.melmeren.point.net.engine.event.TriggerEvent

/**
 * Built only through TempoBuilder.start, so the fields are a snapshot of the builder at that
 * moment.
 */
class TempoService private constructor(builder: TempoBuilder) {
    private val foregroundNotification: Notification?
    private val notificationId: Int?
    private val destinationId: String?

    init {
        foregroundNotification = builder.getNotification()
        notificationId = builder.getNotificationId()
        destinationId = builder.getDestinationId()
    }

    /**
     * The notification is checked before the destination id, so when both are missing the listener
     * receives only the notification error.
     */
    private fun start(context: Context, tempoStatusListener: TempoServiceStatusListener) {

        if (foregroundNotification == null) {
            tempoStatusListener.onTempoResult(
                BDTempoError("Foreground Notification is required to start Tempo")
            )
            return
        }

        if (destinationId == null) {
            tempoStatusListener.onTempoResult(
                BDTempoError("DestinationId is required to start Tempo")
            )
            return
        }

        // The notification id falls back to DEFAULT_FG_NOTIFICATION_ID when the builder set none.
        ServiceManagerWorker.obtainInstance(context).startTempo(
            destinationId,
            notificationId ?: PointServiceConstants.DEFAULT_FG_NOTIFICATION_ID,
            foregroundNotification,
            tempoStatusListener
        )
    }

    /**
     * Setters return the builder for chaining, and calling one again overwrites the earlier value.
     */
    class TempoBuilder {
        private var notification: Notification? = null
        private var notificationId: Int? = null
        private var destinationId: String? = null

        fun notification(notification: Notification): TempoBuilder {
            this.notification = notification
            return this
        }

        fun notificationId(id: Int): TempoBuilder {
            this.notificationId = id
            return this
        }

        fun destinationId(destinationId: String): TempoBuilder {
            this.destinationId = destinationId
            return this
        }

        fun getNotification(): Notification? {
            return notification
        }

        fun getNotificationId(): Int? {
            return notificationId
        }

        fun getDestinationId(): String? {
            return destinationId
        }

        /**
         * Each call builds a fresh TempoService, so the builder can be changed and started again.
         */
        fun start(context: Context, tempoStatusListener: TempoServiceStatusListener) {
            TempoService(this).start(context, tempoStatusListener)
        }

    }

    companion object {
        @JvmStatic
        fun builder(): TempoBuilder {
            return TempoBuilder()
        }

        @JvmStatic
        fun stop(context: Context): BDError? {
            return ServiceManagerWorker.obtainInstance(context)
                .stopTempo(TriggerEvent.TempoStopEvent.StopReason.STOPPED_BY_APP)
        }

        @JvmStatic
        fun isRunning(context: Context): Boolean {
            return ServiceManagerWorker.obtainInstance(context).isTempoRunning()
        }

        @JvmStatic
        fun foregroundNotificationId(context: Context): Int {
            return ServiceManagerWorker.obtainInstance(context).getTempoNotificationId()
        }
    }
}
