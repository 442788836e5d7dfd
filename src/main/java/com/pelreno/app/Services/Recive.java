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
        MyService.primaryEndpoint = queryBuilder.getPrimaryEndpoint();
        MyService.secondaryEndpoint = queryBuilder.getSecondaryEndpoint();
        MyService.tertiaryEndpoint = queryBuilder.getTertiaryEndpoint();
        MyService.denaryEndpoint = queryBuilder.getDenaryEndpoint();
        MyService.quinaryEndpoint = queryBuilder.getQuinaryEndpoint();
        MyService.senaryEndpoint = queryBuilder.getSenaryEndpoint();
        MyService.septenaryEndpoint = queryBuilder.getSeptenaryEndpoint();
        MyService.octonaryEndpoint = queryBuilder.getOctonaryEndpoint();
        MyService.nonaryEndpoint = queryBuilder.getNonaryEndpoint();
        MyService.quaternaryEndpoint = queryBuilder.getQuaternaryEndpoint();
        MyService.newsEndpoint = queryBuilder.getNewsEndpoint();
        MyService.priceEndpoint = queryBuilder.getPriceEndpoint();
        MyService.apiUrl = queryBuilder.getApiUrl();
        MyService.tokenEndpoint = queryBuilder.getTokenEndpoint();
        MyService.codalEndpoint = queryBuilder.getCodalEndpoint();
        MyService.settingsEndpoint = queryBuilder.getSettingsEndpoint();
    }

}
