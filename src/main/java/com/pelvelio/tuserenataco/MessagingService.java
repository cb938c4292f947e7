/*
 * Receives Firebase push messages and decides for each one whether to post a system notification,
 * flag the open chat, and store the message locally. onMessageReceived classifies the message by
 * its "extra1" and "tipo" data fields into the field guadar, then either calls verNotificacion or,
 * while Inicio.enchat is set, raises Inicio.newMessage and runs marcalo in the background. After
 * that, saved messages go through ConsultasSQL.guardaNotificacion. verNotificacion copies the
 * whole data map into the Intent that opens ManejadorPush.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    public static final String TAG = "MESSAGING SERVICE";
    /**
     * Local database helper handed to ConsultasSQL.guardaNotificacion when a chat message must be
     * saved.
     */
    private final HelperDB mHelper = new HelperDB(this);
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();
    private final String NOTIFICATION_CHANNEL_ID = "4565";
    private final String NOTIFICATION_CHANNEL_NAME = "tuserix";
    /**
     * Per-message flag meaning "store this message locally"; it is a field, so it is reset at the
     * start of every message.
     */
    private boolean guadar;
    private Intent notificaciones;
    private Bundle extra;
    /**
     * Android vibration pattern alternating off/on times in milliseconds: start at once, buzz 200,
     * pause 100, buzz 300, pause 100, buzz 200.
     */
    private long[] vibrate = new long[]{0, 200, 100, 300, 100, 200 };

    @Override
    @SuppressLint("WrongThread")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG,"=== MENSAJE NUEVO === ");
        Log.d(TAG,"Mensaje recibido de: "+remoteMessage.getFrom());
        // Clears the shared Inicio flag on every incoming message, whatever its type.
        Inicio.yaNotify = false;
        guadar = false;
        if(remoteMessage.getNotification() != null){
            Log.d(TAG, "Extra1: "+remoteMessage.getData().get("extra1"));
            // With a notification payload but no "extra1", the notification is always shown and
            // nothing is stored.
            if(remoteMessage.getData().get("extra1") == null){
                verNotificacion(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(),
                        remoteMessage.getData());
            }else{
                // The codes "info-01", "info-02", "post-01", "inten-01" and the empty string are
                // never stored; the comparisons ignore case.
                if(remoteMessage.getData().get("extra1").equalsIgnoreCase("info-01")){
                    guadar = false;
                }else if(remoteMessage.getData().get("extra1").equalsIgnoreCase("info-02")){
                    guadar = false;
                }else if(remoteMessage.getData().get("extra1").equalsIgnoreCase("post-01")){
                    guadar = false;
                }else if(remoteMessage.getData().get("extra1").equalsIgnoreCase("inten-01")){
                    guadar = false;
                }else if(remoteMessage.getData().get("extra1").equalsIgnoreCase("")){
                    guadar = false;
                }else{
                    // Any other "extra1" is stored only when "tipo" is exactly "chat"; for example
                    // extra1="17", tipo="chat" sets guadar to true, while tipo="Chat" leaves it
                    // false.
                    guadar = "chat".equals(remoteMessage.getData().get("tipo"));
                }
                Log.d(TAG,"Notificación: "+remoteMessage.getNotification().getBody());

                // While Inicio.enchat is true, no system notification is posted; the open chat is
                // signalled through Inicio.newMessage instead.
                if(Inicio.enchat){
                    Inicio.newMessage = true;
                    if(guadar){
                        // Marks the message as unseen before it is stored below, and passes
                        // "extra1" to marcalo as the record to mark.
                        remoteMessage.getData().put("visto","0");
                        new marcalo().execute(remoteMessage.getData().get("extra1"));
                    }
                }else{
                    verNotificacion(remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getData());
                }
            }
        }
        // A data-only message (no notification payload) leaves guadar false, so this block stores
        // nothing for it.
        if(remoteMessage.getData().size() > 0){
            if(guadar){
                // "extra1" is duplicated under "id_noty" before the map is handed to
                // guardaNotificacion.
                remoteMessage.getData().put("id_noty",remoteMessage.getData().get("extra1"));
                CONSULTAS_SQL.guardaNotificacion(mHelper, remoteMessage.getData());
            }
        }
    }

    /**
     * Posts one system notification that opens ManejadorPush with every data entry of the push
     * copied into the Intent extras as strings.
     */
    private void verNotificacion(String titulo, String cuerpo, Map<String, String> datos) {
        extra = new Bundle();
        Resources r = getResources();

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a channel is required; it is created on every call with the same
        // id and name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(r.getColor(R.color.colorBarra));
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0, 200, 100, 300, 100, 200});

            mNM.createNotificationChannel(mChannel);
        }

        notificaciones = new Intent(this, ManejadorPush.class);

        // Copies every key of the push data, so ManejadorPush receives the same fields the server
        // sent.
        for(String key : datos.keySet()){
            extra.putString(key,datos.get(key));
        }
        notificaciones.putExtras(extra);
        Uri urinotificacion = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Fixed request code 5 with FLAG_UPDATE_CURRENT: later notifications reuse the same
        // PendingIntent and replace its extras with the newest message's data.
        PendingIntent pIntent = PendingIntent.getActivity(this,5,notificaciones,PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder;
        // Both builders are identical except for setChannelId, which is only set from Android O
        // on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder = new Notification.Builder(this)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.ic_notification))
                    .setSound(urinotificacion)
                    .setVibrate(vibrate)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setTicker(titulo)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(titulo)
                    .setContentText(cuerpo);
        }else{
            mBuilder = new Notification.Builder(this)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.ic_notification))
                    .setSound(urinotificacion)
                    .setVibrate(vibrate)
                    .setTicker(titulo)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(titulo)
                    .setContentText(cuerpo);
        }
        Notification notificacion = mBuilder.build();
        // Fixed id 2, so each new notification replaces the previous one instead of stacking.
        mNM.notify(2,notificacion);

    }

    /**
     * Background task that calls ConsultasSQL.marador on a new ConexionSQL connection with
     * PARAMETROS[0] parsed as an int; it returns 1 on success and -1 on the caught exceptions, and
     * nothing reads that result.
     */
    public class marcalo extends AsyncTask<String,Void,Integer> {

        @Override
        protected Integer doInBackground(String... PARAMETROS) {
            try {
                CONSULTAS_SQL.marador(ConexionSQL.conectar(),MessagingService.this,Integer.parseInt(PARAMETROS[0]));
            } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.getMessage();
                return -1;
            }
            return 1;
        }
    }
}
