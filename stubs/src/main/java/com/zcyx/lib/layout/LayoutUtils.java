// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.layout;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zcyx.lib.annotation.Resize;

import java.lang.reflect.Field;

/** Binds @Resize fields and scales design-px sizes by screen width / design width. */
public class LayoutUtils {

	private static float getRate() {
		return (float) ScreenConfig.SCRREN_W / ScreenConfig.DESIGN_W;
	}

	public static int getRate4px(float px) {
		return (int) (px * getRate());
	}

	/** Binds the @Resize fields declared by finder's own class. */
	public static void reSize(Context ctx, FindView finder) {
		bind(finder.getClass(), finder, finder);
	}

	/** Like reSize, but also binds the fields of its superclasses; without a FindView the activity is searched. */
	public static void reSizeInParent(Context ctx, final Object target) {
		FindView finder = target instanceof FindView ? (FindView) target : new FindView() {
			@Override
			public View IfindView(int id) {
				return ((Activity) target).findViewById(id);
			}
		};
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
			bind(c, target, finder);
	}

	private static void bind(Class<?> cls, Object target, FindView finder) {
		for (Field f : cls.getDeclaredFields()) {
			Resize r = f.getAnnotation(Resize.class);
			if (r == null)
				continue;
			View v = finder.IfindView(r.id());
			try {
				f.setAccessible(true);
				f.set(target, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (v == null)
				continue;
			scale(v, r.enable(), r.textEnable());
			if (r.onClick())
				v.setOnClickListener((View.OnClickListener) target);
		}
	}

	public static void rateScale(Context ctx, View v, boolean textEnable) {
		scale(v, true, textEnable);
	}

	public static void rateScale(Context ctx, View v, boolean textEnable, boolean enable) {
		scale(v, enable, textEnable);
	}

	public static void setTextSizeForSp(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * getRate());
	}

	private static void scale(View v, boolean enable, boolean textEnable) {
		if (textEnable && v instanceof TextView)
			setTextSizeForSp((TextView) v);
		if (!enable)
			return;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0)
				lp.width = getRate4px(lp.width);
			if (lp.height > 0)
				lp.height = getRate4px(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
				m.setMargins(getRate4px(m.leftMargin), getRate4px(m.topMargin), getRate4px(m.rightMargin), getRate4px(m.bottomMargin));
			}
			v.setLayoutParams(lp);
		}
		v.setPadding(getRate4px(v.getPaddingLeft()), getRate4px(v.getPaddingTop()), getRate4px(v.getPaddingRight()), getRate4px(v.getPaddingBottom()));
	}
}
