/*
 * Wraps a Points object as a replaceable event message.
 */
package com.ixreno.ewrite.event;

import com.ixreno.ewrite.bean.Points;

public class Event_points {
    private Points message;
    public Event_points(Points message){
        this.message = message;
    }

    public Points getMessage() {
        return message;
    }

    public void setMessage(Points message) {
        this.message = message;
    }
}
