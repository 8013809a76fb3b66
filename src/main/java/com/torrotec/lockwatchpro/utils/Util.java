package com.torrotec.lockwatchpro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.activities.IntruderDetailsActivity;
import com.torrotec.lockwatchpro.cupboard.model.Intruder;
import com.torrotec.lockwatchpro.receivers.ThirdEyeDeviceAdminReceivers;
import com.torrotec.lockwatchpro.services.PhotoCaptureService;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Esta clase contiene la base de la logica para mostrar una notificacion en la barra de de
 * notificaciones en el dispositivo del usuario.
 */
public class Util {

    /**
     * A fixed id, so each new intrusion notification replaces the previous one instead of
     * stacking.
     */
    private final int NOTIFICATION_ID = 1234;

    /**
     * Muestra la notificacion de intrusos si hubo intentos fallidos y detiene el servicio
     * de captura fotografica
     */
    public void showNotificationIfNeeded(final Context context) {
        ThirdEye thirdEye = ThirdEye.getInstance();

        if (thirdEye.intrusionAttempts > 0) {

            // Se extrae el ID del ultimo intruso almacenado
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Ids are taken as consecutive with the newest last; the stored long is truncated to
            // int.
            int lastStoredIntruderId = (int)mPref.getLong("lastStoredIntruderID",0);

            // The shared array is replaced, sized to exactly one entry per failed attempt.
            Constants.IMAGES = new String[thirdEye.intrusionAttempts];

            for(int i=0;i<thirdEye.intrusionAttempts;i++){

                // Walks backwards from the newest, so last id 42 with 3 attempts reads 42, 41, 40,
                // and IMAGES[0] is the newest.
                int intruderId = lastStoredIntruderId - i;
                Log.d("IntruderActivity","Intruder Id : "+intruderId);

                Intruder intruder = CupboardFactory.cupboard().withDatabase(thirdEye.db).get(Intruder.class,intruderId);
                Constants.IMAGES[i] = "file:///" + intruder.intruderImgPath;
            }

            // The gallery opens at index 0, which is the newest capture.
            Constants.IMAGE_POSITION = 0;

            boolean intruderNotificationEnabled = mPref.getBoolean(context.getString(R.string.settings_preference_show_intruder_notification_key),true);

            try{
                // When notifications are off the counter is cleared here. When they are on it is
                // kept, so the text and the extras can show it.
                if (intruderNotificationEnabled)
                    createNotification(System.currentTimeMillis(),context,thirdEye);
                else
                    thirdEye.intrusionAttempts=0;
            }catch(SecurityException se){
                // A SecurityException is only logged, so the counter reset and the service stop
                // below still run.
                se.printStackTrace();
            }
        }

        // Volvemos a poner el contador de hacks en cero.
        ThirdEyeDeviceAdminReceivers.numberOfWrongAttempts = 0;

        // Detenemos el servicio que lleva a cabo la captura fotografica incluso si no se necesita tomar la foto.
        Intent photoCaptureService = new Intent(context, PhotoCaptureService.class);
        // This runs even with zero attempts, so a started capture service never stays alive.
        context.stopService(photoCaptureService);
    }

    /**
     * Crea la notificacion y la muestra en la barra del sistema junto con un numero de intentos
     * fallidos
     * @param when el timestamp de la notificacion
     */
    private void createNotification(long when, final Context context, ThirdEye thirdEye) {

        String contentText = thirdEye.intrusionAttempts +" "+context.getString(R.string.notification_intrusion_title);
        String contentTitle = context.getString(R.string.notification_intusion_msg);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int smallIcon = R.drawable.ic_notification_icon;
        Intent notifyIntent = new Intent(context.getApplicationContext(), IntruderDetailsActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("Test","Notification");
        // The timestamp travels as a String, not a long.
        notifyIntent.putExtra("When",""+when);
        notifyIntent.putExtra("WrongAttempts", thirdEye.intrusionAttempts);
        // The per-timestamp data URI makes each Intent distinct, since request code 0 alone would
        // let a new PendingIntent match an older one with stale extras.
        notifyIntent.setData(Uri.parse("content://" + when));

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(),
                0, notifyIntent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setWhen(when)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setTicker(contentTitle)
                .setLargeIcon(icon)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingNotificationIntent);
        Notification notification = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
