/*
 * Keeps the CRLs parsed from every file in one directory and refreshes them in the background.
 * Construction loads the directory once and then starts a daemon thread that polls the directory's
 * modification time every refreshTime milliseconds and reloads on change. Each reload or updateCRL
 * builds a new list and swaps the entries reference under lock, while loadLock keeps a reload and
 * an updateCRL from running at the same time. Readers get whichever list is current, and that list
 * is not modified after it is published.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.io.File;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CRLSelector;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class X509CRLDirEntry extends FileEntry {
    /**
     * Reload loop for the background thread; exceptions are printed and polling continues, and
     * because isModified has already stored the new time, a failed reload leaves the previous list
     * in place until the directory changes again.
     */
    class LoadRunner implements Runnable {
        long msPause;
        LoadRunner(long _msPause){
        	msPause = _msPause;
        }
    	
        public void run() {
    		while (!Thread.currentThread().isInterrupted()){
    			if (isModified()) {
                    try {
                    	// false: entries built here do not re-read their own file when it changes.
                    	load(false);
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (CRLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                	Thread.sleep(msPause);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // restore the flag so the loop ends after stopThread()
                    Thread.currentThread().interrupt();
                }
    		}
    	}
    }

    /**
     * Starts as an empty list, so the getters work before, or without, a successful load.
     */
    private List<X509CRLEntry> entries = Collections.emptyList();
    /**
     * lock guards reads and writes of the entries reference; loadLock serializes whole reloads and
     * updateCRL.
     */
    private Lock lock;
    private Lock loadLock;
    private Thread loadThread = null;
    LoadRunner runner; 
    /**
     * Polling interval in milliseconds, passed to Thread.sleep.
     */
    long refreshTime;
    
    public X509CRLDirEntry(String filePath, long _refreshTime) throws CertificateException, IOException, CRLException {
        super(filePath, true);
        refreshTime = _refreshTime;
        initLoadThread();
        
    }
    
    public X509CRLDirEntry(File file, long _refreshTime) throws CertificateException, CRLException, IOException {
        super(file, true);
        refreshTime = _refreshTime;
        initLoadThread();
    }
    
    public X509CRLDirEntry(File file, boolean shouldExist, long _refreshTime) throws CertificateException, CRLException, IOException {
        super(file, shouldExist);
        refreshTime = _refreshTime;
        initLoadThread();
    }
    
    /**
     * Both locks must exist before the first load. That load passes true, so its entries re-read
     * their file in getCRL after it changes, and its failures are printed rather than thrown, so
     * construction still succeeds with an empty list.
     */
    private void initLoadThread(){
        this.lock = new ReentrantLock();
        this.loadLock = new ReentrantLock();
        try {
			load(true);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (CRLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        runner = new LoadRunner(refreshTime);
        loadThread = new Thread(runner);
        // A daemon thread does not keep the JVM alive; stopThread ends it sooner.
        loadThread.setDaemon(true);
        loadThread.setName("CRLLoaderRunnerThread");
        loadThread.start();
    }
    
    private void load(boolean reloadModifiedCRL) throws CertificateException, IOException, CRLException {
        // A missing directory throws only when it is required; otherwise the published list
        // becomes empty.
        if (!isDirectoryExists()) {
            if (isShouldExist()) {
                throw new IOException("File " + file + " does not exist or is not a directory.");
            }
            
            try{
        		lock.lock();
        		this.entries = Collections.emptyList();
        	} finally{ 
        		lock.unlock();
        	}
            return;
        }
        
        List<X509CRLEntry> result = new LinkedList<X509CRLEntry>();
        try{
        	this.loadLock.lock();
        	 File[] files = this.file.listFiles();
        	 // Every directory entry becomes an X509CRLEntry; non-regular files get a null CRL,
        	 // while a file that fails to parse throws and aborts the reload before anything is
        	 // published.
        	 for (File file : files) {
        		 result.add(new X509CRLEntry(file, reloadModifiedCRL));
        	 }
        	 try{
        		 lock.lock();
        		 this.entries = result;
        	 } finally {
        		 lock.unlock();
        	 }
        	
        } finally {
        	this.loadLock.unlock();
        }
        
    }
    
    /**
     * Returns the current list itself, not a copy; callers can iterate it because reloads replace
     * the list rather than modify it.
     */
    private synchronized List<X509CRLEntry> getEntries() throws CertificateException, IOException, CRLException {
    	try{
    		lock.lock();
    		return this.entries;
    	} finally{ 
    		lock.unlock();
    	}	
    }
    
    public List<X509CRL> getCRLs() throws CertificateException, IOException, CRLException {
        List<X509CRL> result = new LinkedList<X509CRL>();
        for (X509CRLEntry x509crlEntry : getEntries()) {
            X509CRL crl = x509crlEntry.getCRL();
            if (crl != null) {
                result.add(crl);
            }
        }
        
        return result;
    }
    
    /**
     * A null selector means no filtering; entries whose CRL is null are skipped in both cases.
     */
    public List<X509CRL> getCRLs(CRLSelector crlselector) throws CertificateException, CRLException, IOException {
        if (crlselector == null) {
            return getCRLs();
        }
        List<X509CRL> result = new LinkedList<X509CRL>();
        for (X509CRLEntry x509crlEntry : getEntries()) {
            X509CRL crl = x509crlEntry.getCRL();
            if (crl != null && crlselector.match(crl)) {
                result.add(crl);
            }
        }
        
        return result;
    }
    
    public void stopThread(){
    	if (loadThread!=null && runner!=null)
            loadThread.interrupt();
    }
    
    /**
     * Returns the first entry whose CRL issuer name matches crl's issuer as a string, or null when
     * none matches.
     */
    public X509CRLEntry findEntry(X509CRL crl) throws CertificateException, CRLException, IOException {
        for (X509CRLEntry entry : getEntries()) {
            X509CRL entryCrl = entry.getCRL();
            if(entryCrl != null && entryCrl.getIssuerDN().toString().equals(crl.getIssuerDN().toString())){
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Writes crl to fileName inside the directory and makes sure an entry for that file is
     * published. The file is saved before the new list is published, so a failed write leaves the
     * current list unchanged. An existing entry keeps its object and sees the new content only
     * through getCRL's modification check.
     */
    public void updateCRL(X509CRL crl, String fileName) throws CRLException, IOException, CertificateException {
        X509CRLEntry found = null;
        File targetFile = new File(this.file, fileName);
        try{
        	this.loadLock.lock();
        	// a copy: readers iterate the live list, a reload replaces it
        	List<X509CRLEntry> newEntries = new LinkedList<X509CRLEntry>(getEntries());
        	for (X509CRLEntry entry : newEntries) {
        		if (entry.getFile().equals(targetFile)) {
        			found = entry;
        			break;
        		}
        	}
        	X509CRLEntry.saveCRL(targetFile, crl);
            if (found == null) {
                // Built after saving, because X509CRLEntry keeps the given CRL only when the file
                // exists.
                found = new X509CRLEntry(targetFile, false, crl);
                newEntries.add(found);
            }
            try{
        		 lock.lock();
        		 this.entries = newEntries;
        	 } finally {
        		 lock.unlock();
        	 }
        } finally {
        	this.loadLock.unlock();
        }     
    }
}
