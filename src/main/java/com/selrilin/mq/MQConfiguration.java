/*
 * Builds one process-wide map of message-queue connection settings on first use. Each of the eight
 * entries is fetched by name through Utilidades.getContextVariable, and every caller receives that
 * same map.
 */
package com.selrilin.mq;

import com.selrilin.utilidades.Utilidades;

import java.util.HashMap;
import java.util.Map;

public class MQConfiguration {
    /**
     * Each instance holds a reference to the shared static map, not a copy, so a change made
     * through getLocalConfiguration is seen by getConfiguration and by every other instance.
     */
    private Map localConfiguration = getConfiguration();
    private static HashMap configuration = null; // Solo se necesita una configuracion
    
    public static HashMap getConfiguration() {
        if (configuration == null) {
            configuration = new HashMap();
            
            configuration.put("Host", Utilidades.getContextVariable("Host"));
            configuration.put("Channel", Utilidades.getContextVariable("Channel"));
            configuration.put("Port", Utilidades.getContextVariable("Port"));
            configuration.put("QueueManager", Utilidades.getContextVariable("QueueManager"));
            configuration.put("PutQueueName", Utilidades.getContextVariable("PutQueueName"));
            configuration.put("GetQueueName", Utilidades.getContextVariable("GetQueueName"));
            configuration.put("Usuario", Utilidades.getContextVariable("Usuario"));
            configuration.put("Clave", Utilidades.getContextVariable("Clave"));
            
        }
        return (configuration);
    }
    
    public Map getLocalConfiguration() {
        return (localConfiguration);
    }
}
