/*
 * Mutable slot for one Repository: getRepository returns null until setRepository has run, and
 * each later call replaces the value.
 */
package de.calbezo.core.api;

public class RepositoryHolder{

    private Repository repo;

    RepositoryHolder(){
    }

    public Repository getRepository(){
        return repo;
    }

    public void setRepository(Repository repo){
        this.repo = repo;
    }
}
