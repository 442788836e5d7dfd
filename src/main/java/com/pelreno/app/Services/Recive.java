package com.pelreno.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelreno.app.R;
import com.pelreno.app.utils.QueryBuilder;

/**
 * Refills only the MyService endpoint fields from the url resource. Unlike MyService, it leaves
 * UserSession and the request body untouched.
 */
public class Recive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        MyService.baseUrl = context.getResources().getString(R.string.url);
        // The builder must get the freshly read baseUrl, since every endpoint assigned below is
        // derived from it.
        QueryBuilder queryBuilder = new QueryBuilder(MyService.baseUrl);
        MyService.primaryEndpoint = queryBuilder.getAccountEndpoint();
        MyService.secondaryEndpoint = queryBuilder.getSymbolsEndpoint();
        MyService.tertiaryEndpoint = queryBuilder.getMarketEndpoint();
        MyService.denaryEndpoint = queryBuilder.getNewsEndpoint();
        MyService.quinaryEndpoint = queryBuilder.getMessagesEndpoint();
        MyService.senaryEndpoint = queryBuilder.getIndicatorEndpoint();
        MyService.septenaryEndpoint = queryBuilder.getStatsEndpoint();
        MyService.octonaryEndpoint = queryBuilder.getAnalysesEndpoint();
        MyService.nonaryEndpoint = queryBuilder.getCodalSearchEndpoint();
        MyService.quaternaryEndpoint = queryBuilder.getCommentsEndpoint();
        MyService.newsEndpoint = queryBuilder.getTicketsEndpoint();
        MyService.priceEndpoint = queryBuilder.getPagesEndpoint();
        MyService.apiUrl = queryBuilder.getApiUrl();
        MyService.tokenEndpoint = queryBuilder.getSignalsEndpoint();
        MyService.codalEndpoint = queryBuilder.getCodalEndpoint();
        MyService.settingsEndpoint = queryBuilder.getTseEndpoint();
    }

}
