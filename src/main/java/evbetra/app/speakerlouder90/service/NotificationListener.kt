package evbetra.app.speakerlouder90.service

import android.service.notification.NotificationListenerService

/**
 * Its only use is that the system lists this app's media sessions to it once the user grants
 * notification access (see MediaSessionUtilsKt).
 */
class NotificationListener : NotificationListenerService()
