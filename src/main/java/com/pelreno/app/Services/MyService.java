/*
 * Works out the app's server addresses and the saved login. Each time the system binds or starts
 * this service, it reads the base URL from a string resource and asks a QueryBuilder for every
 * endpoint. It stores the results in public static fields that other classes read directly, such
 * as CodalAdapter reading apiUrl. It also copies any saved username and token into UserSession and
 * builds UserSession.body. Until onBind, onStartCommand or Recive has run, every endpoint field
 * still holds the empty string.
 */
package com.pelreno.app.Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelreno.app.R;
import com.pelreno.app.utils.QueryBuilder;
import com.pelreno.app.utils.RequestBodyBuilder;
import com.pelreno.app.utils.UserSession;

public class MyService extends Service {
    /**
     * Like every static String below, this holds "" until one of the entry points fills it from
     * QueryBuilder, so code that reads it too early gets an empty address.
     */
    public static String accountEndpoint = "";
    public static String symbolsEndpoint = "";
    public static String marketEndpoint = "";
    public static String commentsEndpoint = "";
    public static String messagesEndpoint = "";
    public static String indicatorEndpoint = "";
    public static String statsEndpoint = "";
    public static String analysesEndpoint = "";
    public static String codalSearchEndpoint = "";
    public static String newsEndpoint = "";
    public static String ticketsEndpoint = "";
    public static String pagesEndpoint = "";
    public static String baseUrl = "";
    public static String apiUrl = "";
    public static String signalsEndpoint = "";
    public static String codalEndpoint = "";
    public static String tseEndpoint = "";
    /**
     * Set again by each entry point from getSharedPreferences, so it is not ready before onBind or
     * onStartCommand runs.
     */
    SharedPreferences prefs;
    /**
     * The preferences file that holds the "username" and "t" keys read below.
     */
    private String prefsName= "MyPrefers";

    /**
     * Does the same setup as onStartCommand; returning null tells the system this service offers
     * no binding interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every endpoint below is derived from this base, so it must be read before the
        // QueryBuilder is built.
        baseUrl = getResources().getString(R.string.url);
        QueryBuilder queryBuilder = new QueryBuilder(baseUrl);
        accountEndpoint = queryBuilder.getAccountEndpoint();
        symbolsEndpoint = queryBuilder.getSymbolsEndpoint();
        marketEndpoint = queryBuilder.getMarketEndpoint();
        newsEndpoint = queryBuilder.getNewsEndpoint();
        messagesEndpoint = queryBuilder.getMessagesEndpoint();
        indicatorEndpoint = queryBuilder.getIndicatorEndpoint();
        statsEndpoint = queryBuilder.getStatsEndpoint();
        analysesEndpoint = queryBuilder.getAnalysesEndpoint();
        codalSearchEndpoint = queryBuilder.getCodalSearchEndpoint();
        commentsEndpoint = queryBuilder.getCommentsEndpoint();
        ticketsEndpoint = queryBuilder.getTicketsEndpoint();
        pagesEndpoint = queryBuilder.getPagesEndpoint();
        apiUrl = queryBuilder.getApiUrl();
        signalsEndpoint = queryBuilder.getSignalsEndpoint();
        codalEndpoint = queryBuilder.getCodalEndpoint();
        tseEndpoint = queryBuilder.getTseEndpoint();
        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
        // Both keys must exist before the session is overwritten; otherwise UserSession keeps
        // whatever it already held, and the null defaults are never used.
        if (prefs.contains("username")&&prefs.contains("t")){
            UserSession.userName = prefs.getString("username",null);
            UserSession.token = prefs.getString("t",null);
        }
        // Rebuilt on every call, whether or not a saved login was found.
        UserSession.body = new RequestBodyBuilder().build(getString(R.string.t451214s878514554s54));
        return null;
    }
    /**
     * Repeats onBind's setup so the static endpoints and the session are filled whichever way the
     * service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        baseUrl = getResources().getString(R.string.url);
        QueryBuilder queryBuilder = new QueryBuilder(baseUrl);
        accountEndpoint = queryBuilder.getAccountEndpoint();
        symbolsEndpoint = queryBuilder.getSymbolsEndpoint();
        marketEndpoint = queryBuilder.getMarketEndpoint();
        newsEndpoint = queryBuilder.getNewsEndpoint();
        messagesEndpoint = queryBuilder.getMessagesEndpoint();
        indicatorEndpoint = queryBuilder.getIndicatorEndpoint();
        statsEndpoint = queryBuilder.getStatsEndpoint();
        analysesEndpoint = queryBuilder.getAnalysesEndpoint();
        codalSearchEndpoint = queryBuilder.getCodalSearchEndpoint();
        commentsEndpoint = queryBuilder.getCommentsEndpoint();
        ticketsEndpoint = queryBuilder.getTicketsEndpoint();
        pagesEndpoint = queryBuilder.getPagesEndpoint();
        apiUrl = queryBuilder.getApiUrl();
        signalsEndpoint = queryBuilder.getSignalsEndpoint();
        codalEndpoint = queryBuilder.getCodalEndpoint();
        tseEndpoint = queryBuilder.getTseEndpoint();
        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
        if (prefs.contains("username")&&prefs.contains("t")){
            UserSession.userName = prefs.getString("username",null);
            UserSession.token = prefs.getString("t",null);
        }
        UserSession.body = new RequestBodyBuilder().build(getString(R.string.t451214s878514554s54));
        // START_STICKY asks the system to recreate the service if it is killed, which runs this
        // setup again.
        return START_STICKY;
    }


}
