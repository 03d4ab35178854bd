/*
 * Shows a single burn's code both as text and as a barcode image, with a fixed title set once the
 * view exists. The burn must be given with setBurn before onCreateView, which reads its code
 * directly.
 */
package com.evrara.apmsticker.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmservices.utils.MediaImageLoader;
import com.evrara.apmsticker.R;

/**
 * @hide
 */

public class APMBurnFragment extends APMFragment {

	/**
	 * Must be non-null by onCreateView, which reads getCode() twice.
	 */
	private APMBurn burn;

	private TextView codeText;
	private ImageView barcodeImage;

	public void setBurn(APMBurn b) {
		this.burn = b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.apm_f_burn, container, false);

		barcodeImage = v.findViewById(R.id.ImageViewBarcode);
		codeText = v.findViewById(R.id.TextViewCodeBarcode);
		codeText.setText(burn.getCode());
		// The barcode is drawn as wide as the display and a third as high, then rotated 90
		// degrees; e.g. a 1080 px wide display gives a 1080 by 360 bitmap that ends up 360 wide
		// and 1080 tall. A null result leaves the image view as inflated.
		Bitmap bm = ApmUtils.rotateBitmap(MediaImageLoader.createBarcode(burn.getCode(),
				getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager()
						.getDefaultDisplay().getWidth() / 3), 90);
		if (bm != null) {
			barcodeImage.setImageBitmap(bm);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updateTitle(getResources().getString(R.string.APMYourBarcode));
	}



    @Override
    public boolean onBackPressed() {

        return false;
    }

}
