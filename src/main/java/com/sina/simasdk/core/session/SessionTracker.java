/*
 * Keeps one process-wide session state and tells a listener when a session starts or ends, driven
 * by pause() and resume() calls. resume() makes an inactive tracker active and fires
 * onSessionStart, and pause() makes it inactive, clears the session id and fires onSessionEnd.
 * setListener() takes effect only on its first call, and it ends the session at once, so the
 * listener first hears onSessionEnd. The session id is made lazily: getSessionId() creates a
 * random UUID when none is held, so the first read after a session ends gets a new id.
 */
package com.sina.simasdk.core.session;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.UUID;

public class SessionTracker
{
    private static SessionTracker instance = new SessionTracker();
    /**
     * True between an activate() and the next deactivate(); it starts false, so the first resume()
     * starts a session.
     */
    private boolean _active = false;
    private String _sessionId = null;
    /**
     * Stays null until setListener() runs; once it is non-null, later setListener() calls return
     * early.
     */
    private HashSet<Activity> activities = null;
    /**
     * Held weakly, so the tracker does not keep the listener alive; once the listener is
     * collected, callbacks are skipped without error.
     */
    private WeakReference<SessionListener> listener = null;
    
    public interface SessionListener
    {
        void onSessionStart();
        void onSessionEnd();
    }
    
    
    private SessionTracker()
    { }
    
    public static SessionTracker getInstance()
    {
        return instance;
    }
    
    
    public String getSessionId()
    {
        if ( _sessionId == null )
        { generateSessionId(); }
        return _sessionId;
    }
    
    /**
     * Public, so a caller can replace the current id in the middle of a session.
     */
    public void generateSessionId()
    {
        _sessionId = UUID.randomUUID().toString();
    }
    
    
    public void setListener( SessionListener listener )
    {
        // Only the first call takes effect; a later call with a different listener returns here
        // and changes nothing.
        if ( this.activities != null )
        { return; }
        
        this.activities = new HashSet<Activity>();
        
        if ( listener != null )
        { this.listener = new WeakReference<SessionListener>( listener); }
        
        // Fires onSessionEnd and clears the id straight away, even if no session has started, and
        // leaves _active unchanged.
        this.endSession();
    }
    
    private SessionListener getListener()
    {
        if ( this.listener == null )
        { return null; }
        else
        { return this.listener.get(); }
    }
    
    private void endSession()
    {
        SessionListener l = this.getListener();
        // The id is cleared whether or not a listener is still reachable.
        this._sessionId = null;
        if ( l != null )
        { l.onSessionEnd(); }
    }
    
    private void startSession()
    {
        SessionListener l = this.getListener();
        if ( l != null )
        { l.onSessionStart(); }
    }
    
    
    public void pause()
    {
        if ( this._active )
        { this.deactivate(); }
    }
    
    public void resume()
    {
        // The guard makes repeated calls idempotent: two resume() calls in a row give a single
        // onSessionStart, and pause() has the same guard.
        if ( ! this._active )
        {
            if ( this.activities != null )
            { this.activities.clear(); }
            
            this.activate();
        }
    }
    
    private boolean deactivate()
    {
        if ( this._active )
        {
            this._active = false;
            this.endSession();
        }
        return ( this._active == false );
    }
    
    private boolean activate()
    {
        if ( ! this._active )
        {
            this._active = true;
            this.startSession();
        }
        return this._active;
    }
}
