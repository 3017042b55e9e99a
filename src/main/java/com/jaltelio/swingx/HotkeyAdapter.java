/*
 * Delivers every key event in the application to the KeyListeners of registered components that
 * are on screen, whether or not they have focus. The first registerComponent creates the shared
 * list and pushes a replacement EventQueue. Its dispatchEvent hands each KeyEvent to
 * eventPerformed before the normal dispatch.
 */
package com.jaltelio.swingx;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

public class HotkeyAdapter
{
    protected static Vector vComponents = null;

    public static void registerComponent( Component component )
    {
        if( vComponents == null ) {
            vComponents = new Vector();
            init();
        }

        // Duplicates are kept, so a component registered twice gets each event twice.
        vComponents.addElement( component );
    }

    public static void unregisterComponent( Component component )
    {
        vComponents.remove( component );
    }

    /**
     * Leitet Tastatur-Events an die KeyListener aller sichtbaren registrierten Komponenten weiter.
     */
    public static void eventPerformed( AWTEvent event )
    {
        Iterator iComponents = vComponents.iterator();

        while( iComponents.hasNext() ) {
            Component component = (Component)iComponents.next();

            // Only components that are showing, with all their ancestors visible and displayed,
            // receive forwarded events.
            if( component.isShowing() ) {
                try {
                    KeyEvent keyEvent = (KeyEvent)event;
                    KeyListener[] keyListener = component.getKeyListeners();

                    if( keyListener == null || keyListener.length <= 0 ) {
                        continue;
                    }

                    // Alle KeyListeners erhalten die Events
                    for( int i=0; i<keyListener.length; i++ ) {
                        if( keyEvent.getID() == KeyEvent.KEY_PRESSED ) {
                            keyListener[i].keyPressed( keyEvent );
                        }
                        else if( keyEvent.getID() == KeyEvent.KEY_RELEASED ) {
                            keyListener[i].keyReleased( keyEvent );
                        }
                        else if( keyEvent.getID() == KeyEvent.KEY_TYPED ) {
                            keyListener[i].keyTyped( keyEvent );
                        }
                    }
                }
                catch( Exception ignore ) {
                    System.out.println( "Exception Hotkey " + ignore.getMessage() );
                }
            }
        }

        // Nicht mehr vorhandene Komponenten löschen
        for( int i=0; i<vComponents.size(); i++ ) {
            if( (Component)vComponents.get( i ) == null ) {
                vComponents.remove( i );
                System.out.println( String.valueOf( i ) + " removed."  );
            }
        }
    }

    public static void init()
    {
        Toolkit.getDefaultToolkit().getSystemEventQueue().push( new EventQueue() {
            protected void dispatchEvent( AWTEvent event )
            {
                if( event instanceof KeyEvent ) {
                    eventPerformed( event );
                }

                // Forwarding runs first and the normal dispatch still follows, so a registered
                // component that also has focus gets each key event twice.
                super.dispatchEvent( event );
            }
        });
    }
}
