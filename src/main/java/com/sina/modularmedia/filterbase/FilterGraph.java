/*
 * Drives a set of filters through a two-phase prepare and stop handshake. prepare sorts the
 * filters into sources and sinks, hooks one shared handler on each and sends command 1 upstream
 * from the sinks. The handler counts filters reaching PreparePending, tells the sources to
 * prepare, and calls the prepare listener once every filter is Prepared. stop mirrors this with
 * StopPending, command 2 and Ready, and the graph stops itself when every sink pauses during a
 * run.
 */
package com.sina.modularmedia.filterbase;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

public class FilterGraph {
  public interface PrepareListener {
    void onPrepareDone();
  }

  public interface StopListener {
    void onStopDone();
  }

  private MediaFilter.State state = MediaFilter.State.Ready;
  private PrepareListener prepareListener;
  private StopListener stopListener;
  private List<MediaFilter> filters = new ArrayList<>();
  private List<MediaFilter> sources = new ArrayList<>(); // filters who have no upstream, can be more than one
  private List<MediaFilter> sinks = new ArrayList<>();  // filters who have no downstream, can be more than one
  /**
   * Filters that have reported the current phase's state; a phase completes when its size equals
   * the filter count, or the sink count for the automatic stop.
   */
  private HashSet<MediaFilter> pendingFilters = new HashSet<>();
  /**
   * Set when a stop finishes, so a later stop call on the Ready graph answers its listener
   * immediately.
   */
  private boolean stopped;

  public void setStopListener(StopListener listener) {
    this.stopListener = listener;
  }

  public void addFilter(MediaFilter filter) {
    // Composite filters never enter the filter list, so they take no part in classification or
    // phase counting.
    if (filter instanceof CompositeFilter) {
      ((CompositeFilter) filter).addStateListener(this);
    } else {
      filters.add(filter);
    }
  }

  private void classifyFilters() {
    Assert.assertTrue(2 <= filters.size());
    sources.clear();
    sinks.clear();

    for (MediaFilter filter : filters) {
      FilterRole role = filter.getFilterRole();
      switch (role) {
        case SourceFilter:
          sources.add(filter);
          break;

        case SinkFilter:
          sinks.add(filter);
          break;
      }
      // The handler goes on every filter, not just sources and sinks, because each phase counts
      // all of them.
      filter.addStateListener(stateHandler);
    }

    Assert.assertTrue(!sources.isEmpty());
    Assert.assertTrue(!sinks.isEmpty());
  }

  private boolean allReadyToRun() {
    for (MediaFilter filter : filters) {
      switch (filter.getFilterRole()) {
        case SourceFilter:
          if (filter.getState() != MediaFilter.State.Prepared && filter.getState() != MediaFilter.State.Paused) {
            return false;
          }
          break;

        default:
          if (filter.getState() != MediaFilter.State.Prepared) {
            return false;
          }
          break;
      }
    }
    return true;
  }

  MediaFilter.StateListener stateHandler = new MediaFilter.StateListener() {
    @Override
    public void onStateChanged(MediaFilter filter, MediaFilter.State from, MediaFilter.State to) {
      // Callbacks arrive on the task thread; this lock is the same monitor the synchronized graph
      // methods hold.
      synchronized (FilterGraph.this) {
      // Prepare step 2: once every filter is PreparePending, the set is emptied for step 3 and the
      // sources are asked to prepare.
      if (state == MediaFilter.State.PreparePending && to == MediaFilter.State.PreparePending) {
        pendingFilters.add(filter);
        Log.i("FilterGraph", "Prepare step 2: add " + filter + ", size: " + pendingFilters.size());
        if (pendingFilters.size() == filters.size()) {
          for (MediaFilter f : filters) {
            Assert.assertTrue(f.getState() == MediaFilter.State.PreparePending);
          }
          pendingFilters.clear();
          for (MediaFilter f : sources) {
            f.prepare();
          }
        }
      }

      // Only a move from PreparePending to Prepared counts, not a Prepared state reached another
      // way.
      if (state == MediaFilter.State.PreparePending && from == MediaFilter.State.PreparePending && to == MediaFilter.State.Prepared) {
        pendingFilters.add(filter);
        Log.i("FilterGraph", "Prepare step 3: add " + filter + ", size: " + pendingFilters.size());
        if (pendingFilters.size() == filters.size()) {
          for (MediaFilter f : filters) {
            Assert.assertTrue(f + " state: " + f.getState(), f.getState() == MediaFilter.State.Prepared);
          }
          // The set stays full here; start empties it before it is used to count paused sinks.
          state = MediaFilter.State.Prepared;
          Assert.assertTrue(prepareListener != null);
          prepareListener.onPrepareDone();
        }
      }

      // Stop step 2: once every filter is StopPending, command 2 flows upstream from the sinks.
      if (state == MediaFilter.State.StopPending && to == MediaFilter.State.StopPending) {
        pendingFilters.add(filter);
        Log.i("FilterGraph", "Stop step 2, add " + filter + ", size: " + pendingFilters.size());
        if (pendingFilters.size() == filters.size()) {
          for (MediaFilter f : filters) {
            Assert.assertTrue(f.getState() == MediaFilter.State.StopPending);
          }
          pendingFilters.clear();
          for (MediaFilter f : sinks) {
            // command 2 completes the stop
            f.dispatch(null, 2, 0, 0, null);
          }
        }
      }

      // Any filter reaching Ready while stopping counts; when all have, the stored listener, if
      // any, fires.
      if (state == MediaFilter.State.StopPending && to == MediaFilter.State.Ready) {
        pendingFilters.add(filter);
        Log.i("FilterGraph", "Stop step 3, add " + filter + ", size: " + pendingFilters.size());
        if (pendingFilters.size() == filters.size()) {
          state = MediaFilter.State.Ready;
          stopped = true;
          Log.i("FilterGraph", "Stop done");
          if (stopListener != null) {
            stopListener.onStopDone();
          }
        }
      }

      // Only sinks pausing during a run count. With two sinks, the first pause makes the size 1
      // and the second makes it 2, triggering stop(null), which keeps any listener already stored.
      if (state == MediaFilter.State.Running && filter.getFilterRole() == FilterRole.SinkFilter && to == MediaFilter.State.Paused) {
        pendingFilters.add(filter);
        Log.i("FilterGraph", "Sink filter paused: " + filter);
        if (pendingFilters.size() == sinks.size()) {
          stop(null);
        }
      }
      }
    }
  };

  /**
   * 1) all filter.readyToRun
   * 2) send the prepare command through the sinks
   * 3) all filters prepared -> state.Prepared, listener notified
   */
  public synchronized void prepare(PrepareListener listener) {
    if (state == MediaFilter.State.Ready) {
      classifyFilters();
      state = MediaFilter.State.PreparePending;

      prepareListener = listener;
      pendingFilters.clear();

      for (MediaFilter filter : filters) {
        Assert.assertTrue(filter.getState() == MediaFilter.State.Ready);
        boolean ready = filter.readyToRun();
        Assert.assertTrue(ready);
      }
      // dispatch runs a filter's own handler and then repeats on each peer feeding its inputs, so
      // a command sent from the sinks reaches every filter connected upstream of them.
      for (MediaFilter filter : sinks) {
        // command 1 asks the filters to prepare
        filter.dispatch(null, 1, 0, 0, null);
      }
    }
  }

  public synchronized void start() {
    // Only a Prepared or Paused graph starts, and only the sources are told to.
    if (state == MediaFilter.State.Prepared || state == MediaFilter.State.Paused) {
      boolean allReady = allReadyToRun();
      Assert.assertTrue(allReady);
      pendingFilters.clear();
      state = MediaFilter.State.Running;
      for (MediaFilter filter : sources) {
        filter.start();
      }
    }
  }

  public synchronized void stop(final StopListener listener) {
    if (state == MediaFilter.State.Ready && stopped) {
      if (listener != null) {
        listener.onStopDone();
      }
      return;
    }
    if (state == MediaFilter.State.Running || state == MediaFilter.State.Paused || state == MediaFilter.State.Prepared) {
      state = MediaFilter.State.StopPending;
      // A null listener keeps the one from setStopListener or an earlier call.
      if (listener != null) {
        stopListener = listener;
      }
      pendingFilters.clear();
      Log.i("FilterGraph", "stop: total filter count: " + filters.size());
      for (MediaFilter filter : filters) {
        MediaFilter.State fs = filter.getState();
        Assert.assertTrue(fs == MediaFilter.State.Running || fs == MediaFilter.State.Paused || fs == MediaFilter.State.Prepared);
      }
      // Only sources are stopped directly; the handler then waits for every filter to report
      // StopPending.
      for (MediaFilter filter : sources) {
        filter.stop();
      }
    }
  }
}
