/*
 * Fills an Android Bundle through a fluent wrapper, returning itself from each put so calls chain.
 * Object-valued puts skip null values, which leaves any earlier value under that key, while
 * primitive puts always write. build returns the wrapped Bundle itself, so a builder made by wrap
 * writes straight into the caller's Bundle.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundleBuilder
{
	public static final String RESULT_CODE_KEY = BundleBuilder.class.getName() + ".RESULT_CODE";

	/**
	 * Reads the arguments as key, value, key, value; an odd count throws at the missing value, and
	 * null values are skipped by putString.
	 */
	public static BundleBuilder fromPairs(String... keyValuePairs)
	{
		BundleBuilder result = new BundleBuilder();
		for (int i = 0; i < keyValuePairs.length; i += 2)
		{
			String key = keyValuePairs[i];
			String value = keyValuePairs[i+1];
			result.putString(key, value);
		}
		return result;
	}

	public static BundleBuilder wrap(Bundle bundle)
	{
		return new BundleBuilder(bundle);
	}

	private Bundle bundle;

	public BundleBuilder()
	{
		bundle = new Bundle();
	}

	public BundleBuilder(Bundle bundle)
	{
		if (bundle == null)
			bundle = new Bundle();
		this.bundle = bundle;
	}

	/**
	 * putAll overwrites keys this bundle already has with the source's values.
	 */
	public BundleBuilder merge(Bundle sourceBundle)
	{
		if (sourceBundle != null)
			bundle.putAll(sourceBundle);
		return this;
	}

	public BundleBuilder putBoolean(String key, boolean value)
	{
		bundle.putBoolean(key, value);
		return this;
	}

	public BundleBuilder putInt(String key, int value)
	{
		bundle.putInt(key, value);
		return this;
	}

	public BundleBuilder putLong(String key, long value)
	{
		bundle.putLong(key, value);
		return this;
	}

	public BundleBuilder putLongArray(String key, long... value)
	{
		bundle.putLongArray(key, value);
		return this;
	}

	public BundleBuilder putString(String key, String value)
	{
		if (value != null)
		{
			bundle.putString(key, value);
		}
		return this;
	}

	public BundleBuilder putStringList(String key, List<String> value)
	{
		if (value != null)
		{
			ArrayList<String> operand;
			// An ArrayList is stored as given; any other List is copied into one, since Bundle
			// stores only ArrayList.
			if (value instanceof ArrayList)
			{
				operand = (ArrayList<String>)value;
			}
			else
			{
				operand = new ArrayList<>(value);
			}
			bundle.putStringArrayList(key, operand);
		}
		return this;
	}

	public BundleBuilder putParcelable(String key, Parcelable value)
	{
		if (value != null)
			bundle.putParcelable(key, value);
		return this;
	}

	public BundleBuilder putSerializable(String key, Serializable value)
	{
		if (value != null)
			bundle.putSerializable(key, value);
		return this;
	}

	public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> value)
	{
		if (value != null)
			bundle.putParcelableArrayList(key, value);
		return this;
	}

	/**
	 * Stores the constant's name, so readers restore it with Enum.valueOf.
	 */
	public BundleBuilder putEnum(String key, Enum value)
	{
		if (value != null)
			bundle.putString(key, value.name());
		return this;
	}

	public BundleBuilder remove(String key)
	{
		bundle.remove(key);
		return this;
	}

	public Bundle build()
	{
		return bundle;
	}
}
