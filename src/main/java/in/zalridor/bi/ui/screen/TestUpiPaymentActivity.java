/*
 * Builds a fixed UPI payment intent and asks the package manager for every activity that can
 * handle it. It then logs each one's package and class name and collects its app icon in an
 * ImageView. A grid shows these icons through an ArrayAdapter whose getView copies each stored
 * icon into an inflated cell. When nothing matches, no adapter is set and the grid stays empty.
 */
package in.zalridor.bi.ui.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.MuEnvironment;

public class TestUpiPaymentActivity extends BaseActivity {
    private String defaultPackage = null;
    private static final MuEnvironment logger = MuEnvironment.get("TestUpiPaymentActivity");
    /**
     * Overwritten on each loop pass, so after setup it holds the last matching activity.
     */
    private ResolveInfo currentResolveInfo;
    /**
     * Raw list from queryIntentActivities, so entries are cast back to ResolveInfo when read.
     */
    private List packages;

    @Override
    public MuEnvironment getMu() {
        return logger;
    }

    @Override
    public boolean onMuCreate(Bundle zalridorSavedInstanceState, Json muExtras) {

        // call the super class

        boolean status = super.onMuCreate(zalridorSavedInstanceState, muExtras);

        if (!status)
            return false;

        logger.log.info("Inside upiPayment Activity");

        // The layout must be set before the grid is looked up further down.
        setScreen(R.layout.upi_payment_screen);

        Uri uri = Uri.parse("upi://pay?pa=test.payee@upi&pn=Test%20Payee&tr=124578&tn=Checking%20UPI&mc=1234&am=1.00&cu=INR&refUrl=https://www.phonepe.com/");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        // MATCH_ALL lists every matching activity, not only those in the default category.
        packages = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_ALL);


      if (!packages.isEmpty()) {

         logger.log.info("Number of Packages is: {}", packages.size());

         List<ImageView> iprAdMobListItems = new ArrayList<>();
         for (int index = 0; index < packages.size(); index++) {

          currentResolveInfo = (ResolveInfo) packages.get(index);

          logger.log.info("packageName is: {}", currentResolveInfo.activityInfo.packageName.toLowerCase());

          logger.log.info("activityInfo name is: {}", currentResolveInfo.activityInfo.name.toLowerCase());

          // getApplicationIcon throws when the package cannot be found; the entry is then logged
          // and skipped, so the icon list can be shorter than packages.
          try {

            Drawable drawable = getPackageManager().getApplicationIcon(currentResolveInfo.activityInfo.packageName);

            ImageView imageView = new ImageView(this);

            imageView.setImageDrawable(drawable);

            iprAdMobListItems.add(imageView);

          } catch (Exception e) {
            logger.log.info("caught the exception: {}",e);
          }

         }

              // Each cell is upi_payment_cell with the icon collected above in its upi_cell.
              ArrayAdapter<ImageView> adapter = new ArrayAdapter<ImageView>(this,
                      R.layout.upi_payment_cell, R.id.upi_cell, iprAdMobListItems) {
                  @Override
                  public View getView(int position, View convertView, ViewGroup parent) {
                      // A recycled cell is reused and only its icon is replaced; otherwise a new
                      // cell is inflated without being attached to the parent.
                      View cell = convertView != null ? convertView
                              : getLayoutInflater().inflate(R.layout.upi_payment_cell, parent, false);
                      ((ImageView) cell.findViewById(R.id.upi_cell)).setImageDrawable(getItem(position).getDrawable());
                      return cell;
                  }
              };

              GridView androidGridView=(GridView)findViewById(R.id.upi_payment_gridview);
              androidGridView.setAdapter(adapter);
      }

        return true;

  }

    @Override
    public String getAoiScreenName() {
        return "test";
    }
}
