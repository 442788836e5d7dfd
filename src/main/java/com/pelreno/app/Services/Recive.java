/*
 * Broadcast receiver that rebuilds all of MyService's static endpoint addresses from the base URL
 * resource whenever it receives any intent. It follows the same QueryBuilder steps as MyService
 * but leaves UserSession and the shared preferences alone. It writes the same shared static
 * fields, so the last one of MyService or this receiver to run decides the values.
 */
package com.pelreno.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelreno.app.R;
import com.pelreno.app.utils.QueryBuilder;

public class Recive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        MyService.baseUrl = context.getResources().getString(R.string.url);
        // The builder is made after baseUrl is stored, so the endpoints below come from the fresh
        // base.
        QueryBuilder queryBuilder = new QueryBuilder(MyService.baseUrl);
        MyService.accountEndpoint = queryBuilder.getAccountEndpoint();
        MyService.symbolsEndpoint = queryBuilder.getSymbolsEndpoint();
        MyService.marketEndpoint = queryBuilder.getMarketEndpoint();
        MyService.newsEndpoint = queryBuilder.getNewsEndpoint();
        MyService.messagesEndpoint = queryBuilder.getMessagesEndpoint();
        MyService.indicatorEndpoint = queryBuilder.getIndicatorEndpoint();
        MyService.statsEndpoint = queryBuilder.getStatsEndpoint();
        MyService.analysesEndpoint = queryBuilder.getAnalysesEndpoint();
        MyService.codalSearchEndpoint = queryBuilder.getCodalSearchEndpoint();
        MyService.commentsEndpoint = queryBuilder.getCommentsEndpoint();
        MyService.ticketsEndpoint = queryBuilder.getTicketsEndpoint();
        MyService.pagesEndpoint = queryBuilder.getPagesEndpoint();
        // apiUrl is the prefix CodalAdapter puts before its PDF download request.
        MyService.apiUrl = queryBuilder.getApiUrl();
        MyService.signalsEndpoint = queryBuilder.getSignalsEndpoint();
        MyService.codalEndpoint = queryBuilder.getCodalEndpoint();
        MyService.tseEndpoint = queryBuilder.getTseEndpoint();
    }

}
