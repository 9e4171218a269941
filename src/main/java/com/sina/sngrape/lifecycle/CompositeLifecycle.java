/*
 * Sends every lifecycle callback on to a list of child lifecycles, so the app can drive many
 * modules through one AppLifecycle. Children are called in the order they were added.
 * collectServices puts each child's services into the global ServiceRegistry instead of returning
 * them.
 */
package com.sina.sngrape.lifecycle;

import android.content.Context;
import android.content.res.Configuration;

import com.sina.sngrape.core.service.registry.ServiceRegistry;

import java.util.LinkedList;
import java.util.List;

public class CompositeLifecycle implements AppLifecycle {

    /**
     * Insertion order is the call order, and nothing checks for duplicates, so a child added twice
     * receives each callback twice.
     */
    private List<AppLifecycle> children = new LinkedList<>();

    public boolean addChildren(List<AppLifecycle> children) {
        return this.children.addAll(children);
    }

    @Override
    public void onAttach(Context context) {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onAttach(context);
        }
    }

    @Override
    public void onStart() {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onStart();
        }
    }

    @Override
    public void onStop() {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onDestroy();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        for (AppLifecycle lifecycle : children) {
            lifecycle.onTrimMemory(level);
        }
    }

    @Override
    public List<Object> collectServices() {
        // Registers each entry of every non-empty child list and always returns null, so callers
        // reach these services only through ServiceRegistry; a child that returns null or an empty
        // list is skipped.
        for (AppLifecycle lifecycle : children) {
            List<Object> services = lifecycle.collectServices();
            if (services != null && services.size() > 0) {
                for (Object service : services) {
                    ServiceRegistry.getInstance().register(service);
                }
            }
        }
        return null;
    }
}
