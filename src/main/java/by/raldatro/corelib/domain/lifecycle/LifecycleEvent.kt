package by.raldatro.corelib.domain.lifecycle

enum class LifecycleEvent {

    /**
     * RESET stands apart from the ordered steps CREATE through DESTROY below.
     */
    RESET,

    CREATE, // Created
    BIND, // Bound
    START, // Starting
    RESUME, // Resumed
    PAUSE, // Paused
    STOP, // Stopped
    UNBIND, // Unbound
    DESTROY, // Destroyed
}
