/*
 * Shows a watermark overlay naming the signed-in account and the device serial number. The view is
 * inflated first, and then `onViewCreated` reads the `watermark_visible` resource flag. When the
 * flag is false the view is hidden and no account lookups happen.
 */
package com.amazon.geo.client.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.account.AccountInfoManager;

import java.text.MessageFormat;

public class WatermarkFragment extends Fragment
{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// `attachToRoot` is false because the fragment manager adds the returned view to the
		// container itself, and passing true would attach it twice.
		return inflater.inflate(com.amazon.geo.client.maps.common.R.layout.watermark, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		final Context context = getActivity().getApplicationContext();
		
		final MapsResources mapsResources = Required.from(context, MapsResources.class);
		final boolean watermarkVisible =
				mapsResources.getBoolean(com.amazon.geo.client.maps.common.R.string.watermark_visible);
		
		// `GONE` rather than `INVISIBLE`, so a hidden watermark takes no layout space.
		view.setVisibility(watermarkVisible ? View.VISIBLE : View.GONE);
		
		if (watermarkVisible)
		{
			final AccountInfoManager accountInfoManager =
					Required.from(context, AccountInfoManager.class);
			
			final TextView nameView =
					MissingViewException.findViewByIdOrThrow(view,
							com.amazon.geo.client.maps.common.R.id.watermark_name, TextView.class);
			nameView.setText(accountInfoManager.amazonAccountName(context));
			
			final TextView devIdView =
					MissingViewException.findViewByIdOrThrow(view,
							com.amazon.geo.client.maps.common.R.id.watermark_device, TextView.class);
			// `MessageFormat` puts the serial number into the pattern's first argument
			// placeholder, such as `{0}`.
			devIdView.setText(MessageFormat.format(
					getString(com.amazon.geo.client.maps.common.R.string.watermark_device_id),
					accountInfoManager.deviceSerialnumber(context)));
		}
	}
}
