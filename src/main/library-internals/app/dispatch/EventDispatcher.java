/*
 * Packs a kind code, a target and a payload into one object that can stand in for several
 * unrelated callback interfaces. These include a prefetch time-budget check, an event-store batch
 * load, store delete and drop-recording operations, track-info factories, analytics listener
 * events, task completion and cancel handling. Each interface method casts target and payload to
 * the types it expects, and the methods with several cases switch on kind to choose the helper.
 * The creator must pair each kind with target and payload objects of matching types, because a
 * mismatch shows up only as a ClassCastException when the callback fires.
 */
package app.dispatch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.core.TransactionRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import cancel.OnCancelListener;
import logging.DropReason;
import priority.Priority;
import runtime.ExecutableRequest;
import store.EventMetadata;
import store.EventStore;
import store.PersistedEvent;
import store.StoreConfig;
import store.StoreFunction;
import sync.CriticalSection;
import transport.EventBuilder;
import transport.TransportContext;
import upload.Uploader;
import work.Operation;

public final class EventDispatcher implements ExecutableRequest, ListenerSet.Event, ListenerSet.IterationFinishedEvent,
        DefaultTrackSelector.TrackInfo.Factory, OnCompleteListener, OnCancelListener, CriticalSection, StoreFunction {
    // Selects which callback the shared methods dispatch to
    public final int kind;
    /**
     * Second value handed to the selected helper; its runtime type depends on the kind and on
     * which interface method is called.
     */
    public final Object payload;
    /**
     * First value handed to the selected helper, such as the prefetch handle, event store,
     * uploader, event time or collector.
     */
    public final Object target;

    public EventDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Once the handle is finished, it is reported as finished without more work. Otherwise the
     * handle is refreshed and its startTime is folded into the running average through
     * DurationStats.combine. The handle is marked finished when hasTimeFor rejects the budget
     * against the average plus the fixed overhead. Returning true tells the caller to stop.
     */
    @Override
    public final boolean execute() {
        PrefetchHandle handle = (PrefetchHandle) this.target;
        DurationStats stats = (DurationStats) this.payload;
        boolean finished = handle.finished;
        if (!finished) {
            handle.refresh();
            stats.average = DurationStats.combine(handle.startTime, stats.average);
            handle.finished = !handle.hasTimeFor(handle.budget, stats.average + stats.overhead);
        }
        return handle.finished;
    }

    /**
     * Loads up to loadBatchSize events for the given context, then tops up the batch from the same
     * backend at the other priorities, and finally attaches stored metadata rows to the loaded
     * events. The returned list is the one loadEvents produced, extended in place.
     */
    @Override
    public final Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.target;
        TransportContext context = (TransportContext) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig config = eventStore.config;
        List<PersistedEvent> events = eventStore.loadEvents(database, context, config.loadBatchSize);
        for (Priority priority : Priority.values()) {
            // The context's own priority was already loaded by the first query, so the loop skips
            // it.
            if (priority != context.priority) {
                int remaining = config.loadBatchSize - events.size();
                // For example, with loadBatchSize 100 and 60 events already loaded, the next
                // priority is asked for 40. Once the batch is full, the remaining priorities are
                // not queried.
                if (remaining <= 0) {
                    break;
                }
                ValueHolder builder = TransportContext.builder();
                builder.setBackendName(context.backendName);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                // The builder keeps the backend name and extras of the original context and swaps
                // in only the priority.
                builder.next = priority;
                builder.value = context.extras;
                events.addAll(eventStore.loadEvents(database, builder.build(), remaining));
            }
        }
        // Groups the metadata rows by event id, so each event's rows can be applied in a single
        // rebuild.
        HashMap map = new HashMap();
        // Builds the WHERE clause from the loaded ids. For example, ids 4, 9 and 12 give event_id
        // IN (4,9,12), with a comma only between ids.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((PersistedEvent) events.get(i)).id);
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set metadataSet = (Set) map.get(Long.valueOf(eventId));
                if (metadataSet == null) {
                    metadataSet = new HashSet();
                    map.put(Long.valueOf(eventId), metadataSet);
                }
                metadataSet.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        // Each event that has metadata is replaced in place, through the ListIterator, by a new
        // PersistedEvent with the same id and context. Events without metadata rows stay as
        // loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) listIterator.next();
            long id = event.id;
            if (map.containsKey(Long.valueOf(id))) {
                EventBuilder eventBuilder = event.event.toBuilder();
                Iterator it = ((Set) map.get(Long.valueOf(id))).iterator();
                while (it.hasNext()) {
                    EventMetadata metadata = (EventMetadata) it.next();
                    eventBuilder.addMetadata(metadata.key, metadata.value);
                }
                listIterator.set(new PersistedEvent(id, event.context, eventBuilder.build()));
            }
        }
        return events;
    }

    /**
     * Both branches run against the uploader's store and return null.
     */
    @Override
    public final Object perform() {
        switch (this.kind) {
            case 18:
                Uploader uploader = (Uploader) this.target;
                Iterable iterable = (Iterable) this.payload;
                EventStore eventStore = (EventStore) uploader.eventStore;
                eventStore.getClass();
                // The DELETE runs only when the iterable has at least one id, so an empty id list
                // never reaches the statement.
                if (iterable.iterator().hasNext()) {
                    eventStore.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + EventStore.toIdList(iterable)).execute();
                }
                return null;
            default:
                // The default branch treats the payload as a map from a name to a count and
                // records each count as dropped with reason INVALID_PAYLOD.
                Uploader uploader2 = (Uploader) this.target;
                HashMap map = (HashMap) this.payload;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    ((EventStore) uploader2.recorder).recordDroppedEvent(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    /**
     * Builds the track info list for one renderer's track group. Kind 12 passes an int-array
     * payload to one selector helper, and every other kind passes a String payload to another.
     */
    @Override // androidx.media3.exoplayer.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public final List create(int rendererIndex, TrackGroup trackGroup, int[] formatSupports) {
        switch (this.kind) {
            case 12:
                return DefaultTrackSelector.d((DefaultTrackSelector.Parameters) this.target, (int[]) this.payload, rendererIndex, trackGroup, formatSupports);
            default:
                return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.target, (String) this.payload, rendererIndex, trackGroup, formatSupports);
        }
    }

    /**
     * Delivers one analytics event to the listener given as obj. The target is the event time, the
     * payload is the event data, and the kind chooses the DefaultAnalyticsCollector helper. Kinds
     * without a case, such as 3, fall through to the track-selection-parameters helper.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 1:
                DefaultAnalyticsCollector.H((AnalyticsListener.EventTime) this.target, (PlaybackParameters) this.payload, (AnalyticsListener) obj);
                break;
            case 2:
                DefaultAnalyticsCollector.c0((AnalyticsListener.EventTime) this.target, (Player.Commands) this.payload, (AnalyticsListener) obj);
                break;
            case 4:
                DefaultAnalyticsCollector.h((AnalyticsListener.EventTime) this.target, (AudioAttributes) this.payload, (AnalyticsListener) obj);
                break;
            case 5:
                DefaultAnalyticsCollector.D((AnalyticsListener.EventTime) this.target, (Metadata) this.payload, (AnalyticsListener) obj);
                break;
            case 6:
                DefaultAnalyticsCollector.u((AnalyticsListener.EventTime) this.target, (Tracks) this.payload, (AnalyticsListener) obj);
                break;
            case 7:
                DefaultAnalyticsCollector.L((AnalyticsListener.EventTime) this.target, (List) this.payload, (AnalyticsListener) obj);
                break;
            case 8:
                DefaultAnalyticsCollector.v((AnalyticsListener.EventTime) this.target, (DeviceInfo) this.payload, (AnalyticsListener) obj);
                break;
            case 9:
                DefaultAnalyticsCollector.o((AnalyticsListener.EventTime) this.target, (VideoSize) this.payload, (AnalyticsListener) obj);
                break;
            case 10:
                DefaultAnalyticsCollector.k0((AnalyticsListener.EventTime) this.target, (CueGroup) this.payload, (AnalyticsListener) obj);
                break;
            default:
                DefaultAnalyticsCollector.a((AnalyticsListener.EventTime) this.target, (TrackSelectionParameters) this.payload, (AnalyticsListener) obj);
                break;
        }
    }

    /**
     * Runs after a listener set finishes an iteration and passes the collector, the player, the
     * listener and the accumulated flags to one helper. The kind is not consulted here.
     */
    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object obj, FlagSet flagSet) {
        DefaultAnalyticsCollector.z((DefaultAnalyticsCollector) this.target, (Player) this.payload, (AnalyticsListener) obj, flagSet);
    }

    /**
     * Kind 14 passes the payload as a Task to one transaction-runner helper; other kinds pass it
     * as a Transaction. In both cases the completed task is also passed.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 14:
                TransactionRunner.c((TransactionRunner) this.target, (Task) this.payload, task);
                break;
            default:
                TransactionRunner.a((TransactionRunner) this.target, (Transaction) this.payload, task);
                break;
        }
    }

    /**
     * Cancels the operation first and only then runs the payload runnable.
     */
    @Override // cancel.OnCancelListener
    public final void onCancel() {
        Operation operation = (Operation) this.target;
        androidx.fragment.app.d_2 runnable = (androidx.fragment.app.d_2) this.payload;
        operation.cancel();
        runnable.run();
    }
}
