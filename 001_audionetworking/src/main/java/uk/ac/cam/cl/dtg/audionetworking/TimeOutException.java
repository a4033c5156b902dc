package uk.ac.cam.cl.dtg.audionetworking;

/**
 * An exception which is raised into the Synchroniser when a synchronisation has not happened
 * within a certain fixed time. Running synchronise multiple times must be done with caution - 
 * if a timeout occurs the input stream may be in an unknown state.
 *
 */
@SuppressWarnings("serial")
class TimeOutException extends RuntimeException {
	// raised when there is nothing for X length of time, or until a specific sample
}
