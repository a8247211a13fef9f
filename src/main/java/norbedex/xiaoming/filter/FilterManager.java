/*
 * Static factory for camera filters. NoEx yields a CameraFilterEx and every other type a plain
 * CameraFilter, with extoes copied into mTextureOES. getImageFilter returns null for any type.
 */
package norbedex.xiaoming.filter;

import android.content.Context;

/**
 * Filter manager used to get typical filter
 */
public class FilterManager {
	private FilterManager() {
	}

	public enum FilterType {
		Normal, Beauty, NoEx, Blend, SoftLight, ToneCurve;
	}

	public static IFilter getCameraFilter(FilterType type, Context context,
			boolean extoes) {
		CameraFilter filter;
		switch (type) {
		case Normal:
			filter = new CameraFilter(context);
			break;
		case NoEx:
			filter = new CameraFilterEx(context);
			break;
		default:
			filter = new CameraFilter(context);
			break;
		}

		filter.mTextureOES = extoes;
		return filter;
	}

	public static IFilter getImageFilter(FilterType type, Context context) {
		return null;
	}


}
