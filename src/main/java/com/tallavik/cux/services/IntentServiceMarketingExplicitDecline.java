/*
 * Records a newsletter decline on the IntentService worker thread and then passes false to
 * MarketingItem.setMarketingHasBeenShown. The static isRunning flag is true while this runs.
 * KEY_FILTER_COMPLETE is broadcast when the work ends, whether it succeeded or not, so listeners
 * can wait for that broadcast.
 */
package com.tallavik.cux.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.model.MarketingItem;

import java.io.IOException;
import java.util.ArrayList;

public class IntentServiceMarketingExplicitDecline extends IntentService {
    public static boolean isRunning = false;
    public final static String KEY_FILTER_COMPLETE = "com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE";
    volatile public static ArrayList<MarketingItem> items;
    public IntentServiceMarketingExplicitDecline() {
        super("IntentServiceNewsLetter");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        isRunning=true;


        try {
            MarketingItem.saveNewsLetterSelectionDecline(this);
            // Runs only when the save above returned without throwing.
            MarketingItem.setMarketingHasBeenShown(this,false);


        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (InvalidRefreshTokenException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnauthorizedException e) {
            e.printStackTrace();
        } catch (WSException e) {
            e.printStackTrace();
        }catch (UsageException e) {
            e.printStackTrace();
        }
        isRunning=false;
        // isRunning is cleared before this broadcast, so a receiver that checks the flag already
        // sees false.
        sendBroadcast(new Intent(KEY_FILTER_COMPLETE));
    }
}
