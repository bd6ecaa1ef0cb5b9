/*
 * Dagger factory whose get() builds a new RepositoryHolder on every call through the
 * package-private constructor, while getInstance() returns one shared factory that the nested
 * holder class creates on first use.
 */
package de.calbezo.core.api;

import dagger.internal.Factory;

public final class RepositoryHolder_Factory implements Factory<RepositoryHolder>{

    @Override
    public RepositoryHolder get(){
        return newInstance();
    }

    public static RepositoryHolder_Factory getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public static RepositoryHolder newInstance(){
        return new RepositoryHolder();
    }

    private static final class InstanceHolder{

        private static final RepositoryHolder_Factory INSTANCE = new RepositoryHolder_Factory();
    }
}
