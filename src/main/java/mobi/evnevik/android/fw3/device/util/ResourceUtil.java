/*
 * Finds resource ids by reflection on the app's generated R inner class, using the resource type
 * and name, and resolves string resources through that id. Any lookup failure gives -1.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.text.TextUtils;

public final class ResourceUtil {

	public static int getResourceId(final Context context,
			final String resType, final String resName) {
		int id = -1;

		if (context != null && !TextUtils.isEmpty(resType)
				&& !TextUtils.isEmpty(resName)) {
			final String pkgName = context.getPackageName();

			final StringBuilder builder = new StringBuilder(pkgName);
			// Package "com.x" with type "drawable" gives class name "com.x.R$drawable".
			builder.append('.').append('R').append('$').append(resType);

			try {
				Class<?> classR = Class.forName(builder.toString());
				// The field is static, so the argument to getInt is ignored. A missing class or
				// field is caught and id stays -1.
				id = classR.getField(resName).getInt(classR);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	public static String getResourceString(final Context context,
			final String resName) {
		String resValue = null;

		int id = getResourceId(context, "string", resName);
		// -1 means the lookup failed, and in that case null is returned.
		if (id != -1) {
			resValue = context.getString(id);
		}

		return resValue;
	}

}
