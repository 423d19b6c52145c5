package net.calvavio.fujigoban2;

import javafx.application.HostServices;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * 
 * Service for opening the document specified in the URI string.
 * On successful completion, the requested document will be shown to the user.
 *
 */
public final class UrlOpenService extends Service<Void> {  
	
	/**
	 * Assigned by Main at startup. While it is null, the task shows nothing.
	 */
	static HostServices hostServices;
	
	String uri;
	
	public UrlOpenService(String uri) {
		this.uri = uri;
	}

    @Override 
    protected final Task<Void> createTask() {
        return new ShowDocumentTask(this);
    }

    @Override
    protected final void failed() {
        super.failed();
        if (getException() != null) {
        	Goban.showWarning(getException());
        }
    }
}
