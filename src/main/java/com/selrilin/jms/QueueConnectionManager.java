/*
 * Manages one JMS queue connection behind the ConnectionManager interface, using a connection
 * factory that Utilidades.getContextVariable returns for factoryName. initializeObjects looks up
 * the factory and opens the connection, start and stop switch message delivery on that connection,
 * and finalizeObjects closes it. The connected flag links these calls: while it is set, a repeated
 * initializeObjects does nothing. User and password are sent only when both are non-null.
 */
package com.selrilin.jms;

import com.selrilin.utilidades.Utilidades;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class QueueConnectionManager implements ConnectionManager {
    private String factoryName = null;
    private String usuario = null;
    private String password = null;
    private QueueConnectionFactory factory = null;
    private QueueConnection connection = null;
    /**
     * Set only after a connection has been created, and cleared only when finalizeObjects closes
     * it without error; initializeObjects reads it to skip the lookup.
     */
    private boolean connected = false;

    /**
     * factoryName stays null, so initializeObjects throws until setFactoryName supplies a name.
     */
    public QueueConnectionManager() {
        factoryName = null;
        connection = null;
        connected = false;
    }    

    public QueueConnectionManager(String factoryName) {
        this.factoryName = factoryName;
        connection = null;
        connected = false;
    }    

    public QueueConnectionManager(String factoryName, String usuario, String password) {
        this.factoryName = factoryName;
        this.usuario = usuario;
        this.password = password;
        connection = null;
        connected = false;
    }    

    public String getFactoryName() {
        return factoryName;
    }
    
    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }
   
    public String getUsuario() {
        return usuario;
    }
    
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
 
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public ConnectionFactory getFactory() {
        return factory;
    }
    
    public Connection getConnection() {
        return connection;
    }
    
    public boolean isConnected() {
        return connected;
    }

    /**
     * factoryName is required, or this throws. Lookup and connection creation run while not
     * connected, so a failed call can be retried and finalizeObjects can be followed by a new call.
     */
    public void initializeObjects() throws Exception {
        if (factoryName != null) {
            if (!connected) {
                // The looked-up object must be a QueueConnectionFactory; if it is not, the cast
                // throws ClassCastException and neither the connection nor the flag changes.
                factory = (QueueConnectionFactory)getConnectionFactory();
                if (!connected) {
                    // If either credential is null, the connection is created without credentials,
                    // even when the other one is set.
                    connection = 
                        (usuario != null && password != null) ? 
                        factory.createQueueConnection(usuario, password) : 
                        factory.createQueueConnection();
                    connected = true;
                }
            }
        } else {
            throw new Exception("No se ha especificado la referencia JNDI de la fabrica de conexiones.");
        }
    }

    public void finalizeObjects() throws Exception {
        try {
            if (connection != null)
                connection.close();
            // The flag is cleared only after close succeeds; if close throws a JMSException the
            // flag stays true, and a later initializeObjects will not open a new connection.
            connected = false;
        } catch (JMSException e) {
            e.printStackTrace();
            throw e;            
        }
    }
    
    /**
     * On garbage collection this closes the connection through finalizeObjects; an exception
     * thrown there leaves finalize before super.finalize runs.
     */
    protected void finalize() throws Throwable {
        finalizeObjects();
        super.finalize();
    }

    public ConnectionFactory getConnectionFactory() throws Exception {
        return (ConnectionFactory)Utilidades.getContextVariable(factoryName);    
    }
    
    /**
     * start and stop work on the connection field, so they need a prior initializeObjects; before
     * that the field is null and the call throws NullPointerException.
     */
    public void start() throws Exception {
        connection.start();
    }
    
    public void stop() throws Exception {
        connection.stop();
    }
}
