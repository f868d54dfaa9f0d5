/*
 * Checks how a business object gathers errors per property and throws them as one BussinessError.
 * Pedido adds each failed rule under its property and throws only if any were gathered.
 */
package com.selrilin.bussiness;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class BussinessObjectTest {

    /** A business object as a user writes one: checks its input and throws what it gathered. */
    static class Pedido extends BussinessObject {
        void registrar(String cliente, int cantidad) throws BussinessError {
            if (cliente == null || cliente.isEmpty()) addError("cliente", "cliente requerido");
            if (cantidad <= 0) addError("cantidad", "cantidad debe ser positiva");
            if (cantidad > 100) addError("cantidad", "cantidad excede el maximo");
            if (cantidad > 1000) addError("cantidad", "requiere autorizacion");
            // Throwing only when errors exist lets valid input pass silently.
            if (!getErrors().isEmpty()) throwBussinessError();
        }
    }

    @Test
    public void errorsAreThrownAndReadBackPerProperty() {
        Pedido pedido = new Pedido();
        try {
            pedido.registrar("", 0);
            fail();
        } catch (BussinessError e) {
            // Although cliente is added first, cantidad comes back first, so key order is not the
            // order in which errors were added.
            assertEquals(Arrays.asList("cantidad", "cliente"), Arrays.asList(e.getErrors().keySet().toArray()));
            assertEquals(Collections.singletonList("cliente requerido"), e.getErrors().get("cliente"));
            assertEquals(Collections.singletonList("cantidad debe ser positiva"), e.getErrors().get("cantidad"));
        }
    }

    @Test
    public void severalErrorsForOnePropertyKeepOrderAndThrownErrorsAreNotRepeated() throws Exception {
        Pedido pedido = new Pedido();
        try {
            // 5000 breaks both upper limits, so cantidad holds two messages in the order they were
            // added.
            pedido.registrar("ana", 5000);
            fail();
        } catch (BussinessError e) {
            assertEquals(Arrays.asList("cantidad excede el maximo", "requiere autorizacion"), e.getErrors().get("cantidad"));
            assertNull(e.getErrors().get("cliente"));
        }
        // After the throw, the object's own error list is empty. Without that, the valid call
        // below would throw the old errors again.
        assertTrue(pedido.getErrors().isEmpty());
        assertTrue(pedido.getErrors("cantidad").isEmpty());
        pedido.registrar("ana", 5);
    }
}
