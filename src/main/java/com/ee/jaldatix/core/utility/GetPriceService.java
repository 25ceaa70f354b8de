/*
 * Fetches a magazine's price in the background and returns it to the caller through a Messenger
 * passed in the intent. The magazine, its list position and an isLast flag arrive as extras. The
 * price is stored in the magazine's newPrice, and all three values are sent back in a Message
 * bundle under the same keys.
 */
package com.ee.jaldatix.core.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

public class GetPriceService extends IntentService {
    /**
     * Taken from the "messenger" extra; the field keeps its previous value if an intent has no
     * extras.
     */
    Messenger messenger;
    MagazineDetailDto magazine;
    public GetPriceService() {
        super("GetPrice");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            messenger = (Messenger) extras.get("messenger");
        }
        final boolean isLast = intent.getBooleanExtra("isLast",false);
        magazine = (MagazineDetailDto)intent.getSerializableExtra("download_object");
        // Defaults to -1 when the caller gives no position, and is echoed back unchanged with the
        // price.
        final int position = intent.getIntExtra("magazine_position",-1);
        Magazine.getMagazinePrice(this,Core.getInstance().getCoreSetup().getVariableStoreMainKey(), magazine.id, magazine,new Magazine.OnGetMagazinePriceListener(){
            @Override
            public void onGetPrice(String price,MagazineDetailDto mymagazine) {
                mymagazine.newPrice = price;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("download_object", mymagazine);
                b.putInt("magazine_position",position);
                b.putBoolean("isLast",isLast);
                msg.setData(b);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
