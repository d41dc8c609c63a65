/*
 * Fluent builder for a fragment's argument Bundle. With a fragment, the constructor copies its
 * existing arguments into a new Bundle and attaches that Bundle at once, so each with call writes
 * straight into the fragment's arguments. build attaches it again and returns it.
 */
package com.dalvatec.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentArgsBuilder {

    private final Bundle args;
    private Fragment fragment;

    /**
     * Without a fragment, build only returns the Bundle for the caller to attach.
     */
    public FragmentArgsBuilder() {
        args = new Bundle();
    }

    public FragmentArgsBuilder(Fragment fragment) {
        args = new Bundle();
        this.fragment = fragment;
        Bundle fragmentArgs = fragment.getArguments();
        if (fragmentArgs != null) {
            // Copying keeps arguments set earlier, since the new Bundle replaces the old one on
            // the fragment.
            args.putAll(fragmentArgs);
        }
        fragment.setArguments(args);
    }

    public static FragmentArgsBuilder of(Fragment fragment) {
        return new FragmentArgsBuilder(fragment);
    }

    public Bundle build() {
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return args;
    }

    public FragmentArgsBuilder withParcelable(String name, Parcelable value) {
        args.putParcelable(name, value);
        return this;
    }

    public FragmentArgsBuilder withSerializable(String name, Serializable value) {
        args.putSerializable(name, value);
        return this;
    }
    
    /**
     * The Integer is unboxed for putInt, so value must not be null.
     */
    public FragmentArgsBuilder withInt(String name, Integer value) {
        args.putInt(name, value);
        return this;
    }

    public FragmentArgsBuilder withString(String name, String value) {
        args.putString(name, value);
        return this;
    }

    public FragmentArgsBuilder withParcelableList(String name, ArrayList<? extends Parcelable> value) {
        args.putParcelableArrayList(name, value);
        return this;
    }

    public FragmentArgsBuilder withBoolean(String name, boolean value) {
        args.putBoolean(name, value);
        return this;
    }

    public FragmentArgsBuilder withStringList(String name, ArrayList<String> value) {
        args.putStringArrayList(name, value);
        return this;
    }
}
