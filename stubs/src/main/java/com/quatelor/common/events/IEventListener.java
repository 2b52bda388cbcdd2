// Stand-in for the company's common library, which is not available here.
package com.quatelor.common.events;

/**
 * Marker for listeners of events.
 */
public interface IEventListener {
}
