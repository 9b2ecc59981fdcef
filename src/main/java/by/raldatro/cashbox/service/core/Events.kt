/*
 * Groups event marker classes; EndpointChangedEvent carries no data.
 */
package by.raldatro.cashbox.service.core

class Events {

    class EndpointChangedEvent
}
