/*
 * On a debounced click, opens a chooser of navigation apps for the parking spot's coordinates. It
 * asks the package manager which activities handle a geo URI and builds one explicitly targeted
 * LabeledIntent per match. Two package-name matches get their own label and their own URI. A
 * chooser listing those intents is then started.
 */
package app.parking;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import app.ui.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Parking.ParkingActivity;

public class OpenNavClickListener extends DebouncedClickListener {

    public final ParkingActivity activity;
    public final SimpleResponse<Parking> response;

    public OpenNavClickListener(ParkingActivity activity, SimpleResponse<Parking> response) {
        super();

        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onSafeClick(View v) {
        // The spot goes into the query; for example, latitude 55.75 and longitude 37.61 give
        // geo:0,0?q=55.75,37.61.
        final String uri = new StringBuilder("geo:0,0?q=").append(response.getData().getLatitude()).append(",").append(response.getData().getLongitude()).toString();
        List<LabeledIntent> intentList = new ArrayList<>();
        Intent loadNavIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        // dialogIntent carries no action or data, so the entries in the chooser come from
        // EXTRA_INITIAL_INTENTS.
        Intent dialogIntent = new Intent();
        List<ResolveInfo> installApps = activity.getPackageManager().queryIntentActivities(loadNavIntent, 0);
        // When no installed activity handles the URI, the click does nothing.
        if (!installApps.isEmpty()) {
            for (ResolveInfo info : installApps) {
                String pn = info.activityInfo.name;
                String packageName = info.activityInfo.packageName;
                int icon = info.activityInfo.icon;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setPackage(info.activityInfo.packageName.toLowerCase());
                // Setting the component pins each entry to the activity that was resolved, so
                // choosing it opens exactly that app.
                intent.setComponent(new ComponentName(packageName, pn));
                intent.setData(Uri.parse(uri));
                // By default an entry is labelled with the activity's class name from the resolve
                // result.
                LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, pn, icon);
                // Packages are matched by substring and the first branch wins, so a package name
                // that contains both substrings gets the first label and URI.
                if (packageName.contains("yandex")) {
                    labeledIntent = new LabeledIntent(intent, packageName, "Yandex Maps", icon);
                    labeledIntent.setData(Uri.parse(new StringBuilder("yandexmaps://maps.yandex.ru/?rtext=~").append(response.getData().getLatitude()).append(",").append(response.getData().getLongitude()).append("&rtt=pd").toString()));
                } else if (packageName.contains("google")) {
                    labeledIntent = new LabeledIntent(intent, packageName, "Google Maps", icon);
                    labeledIntent.setData(Uri.parse(new StringBuilder("https://maps.google.com/maps?daddr=").append(response.getData().getLatitude()).append(",").append(response.getData().getLongitude()).append("&mode=walking").toString()));
                }

                intentList.add(labeledIntent);
            }
            Intent chooserIntent = Intent.createChooser(dialogIntent, activity.getResources().getString(R.string.open_nav));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[0]));
            activity.startActivity(chooserIntent);
        }
    }
}
