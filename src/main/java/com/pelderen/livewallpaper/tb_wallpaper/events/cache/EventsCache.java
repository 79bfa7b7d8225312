package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps CachedEvents in a file, so they can be posted again after a restart. The file is a JSON
 * array of {"type": event class name, "event": the event}.
 */
public class EventsCache {
    private static final String TAG = "EventsCache";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EVENT = "event";
    /**
     * Must match the name of the data field in CachedEvent, because save overwrites the key Gson
     * wrote for that field.
     */
    private static final String KEY_DATA = "data";

    public enum State {
        IDLE,
        LOADING,
    }

    private final File mFile;
    private final Gson mGson = new Gson();
    /**
     * loadAndPost replaces this whole list with what the file held.
     */
    private List<CachedEvent> mEvents = new ArrayList<>();
    private State mState = State.IDLE;

    public EventsCache(File file) {
        mFile = file;
    }

    /**
     * LOADING while loadAndPost is posting, IDLE otherwise.
     */
    public State getState() {
        return mState;
    }

    /**
     * Keeps the event. Events posted by loadAndPost come back here and are already in the list,
     * so they are not added again.
     */
    public void add(CachedEvent event) {
        // While LOADING, events that loadAndPost posts come back here and are dropped, so they are
        // not kept twice.
        if (mState == State.IDLE) {
            mEvents.add(event);
        }
    }

    /**
     * Writes the kept events to the file.
     */
    public void save() {
        JsonArray saved = new JsonArray();
        for (CachedEvent event : mEvents) {
            // toJsonTree uses the runtime class, so subclass fields such as those of
            // ItemSelectedEvent are written too.
            JsonObject json = mGson.toJsonTree(event).getAsJsonObject();
            // data is declared as Object, so it is written by its runtime class.
            json.add(KEY_DATA, mGson.toJsonTree(event.data));

            JsonObject entry = new JsonObject();
            // Read back with Class.forName, so renaming or moving an event class makes its saved
            // entries be skipped.
            entry.addProperty(KEY_TYPE, event.getClass().getName());
            entry.add(KEY_EVENT, json);
            saved.add(entry);
        }

        // FileWriter truncates the file, so it holds only the events kept now; a failed write is
        // only logged.
        try (Writer writer = new FileWriter(mFile)) {
            mGson.toJson(saved, writer);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + mFile, e);
        }
    }

    /**
     * Reads the kept events back from the file and posts those of group again, with their data
     * read as dataClass. A missing or unreadable file posts nothing.
     */
    public void loadAndPost(Class<?> dataClass, CachedEvent.Group group) {
        if (!mFile.exists()) {
            return;
        }
        JsonArray saved = null;
        try (Reader reader = new FileReader(mFile)) {
            // Gson returns null for an empty file, and that case also posts nothing.
            saved = mGson.fromJson(reader, JsonArray.class);
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, "Could not read " + mFile, e);
        }
        if (saved == null) {
            return;
        }

        // The whole list is rebuilt before posting, so a subscriber that saves while handling a
        // posted event writes every event back.
        List<CachedEvent> events = new ArrayList<>();
        List<CachedEvent> toPost = new ArrayList<>();
        for (JsonElement element : saved) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject json = entry.getAsJsonObject(KEY_EVENT);
            CachedEvent event;
            try {
                // The named class must be a CachedEvent; an unknown name skips only that entry.
                event = (CachedEvent) mGson.fromJson(json, Class.forName(entry.get(KEY_TYPE).getAsString()));
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "Unknown cached event type", e);
                continue;
            }
            // Events of other groups keep the data that Gson read for an Object field, so a later
            // save writes them back with the same JSON.
            events.add(event);
            if (event.group == group) {
                event.data = mGson.fromJson(json.get(KEY_DATA), dataClass);
                toPost.add(event);
            }
        }
        mEvents = events;

        // add ignores events while LOADING; finally restores IDLE even when a subscriber throws.
        mState = State.LOADING;
        try {
            for (CachedEvent event : toPost) {
                EventBus.getDefault().post(event);
            }
        } finally {
            mState = State.IDLE;
        }
    }
}
