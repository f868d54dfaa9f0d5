/*
 * Runs AbstractFacesController inside the MyFaces test harness, which supplies the facesContext,
 * request, session and servletContext fields. The first test checks three things. The controller's
 * scope maps see the attributes set on the harness and write through to the session.
 * resolveExpression evaluates #{...} and returns other text unchanged. Each add method queues one
 * message under its client id. The second test turns a BussinessError map into error messages,
 * routed by PedidoController.getPropertyFieldName.
 */
package com.selrilin.jsf;

import static org.junit.Assert.*;

import com.selrilin.bussiness.BussinessError;
import java.util.*;
import javax.faces.application.FacesMessage;
import org.apache.myfaces.test.base.junit4.AbstractJsfTestCase;
import org.junit.Test;

public class AbstractFacesControllerTest extends AbstractJsfTestCase {

    /** A controller as a user writes one: errors on property p go to field form:p, on "general" to no field. */
    static class PedidoController extends AbstractFacesController {
        protected String getPropertyFieldName(String property) {
            return "general".equals(property) ? null : "form:" + property;
        }
    }

    /**
     * Returns the single message queued for clientId. next() throws if there is none, and
     * assertFalse fails if there is more than one, so this also checks the count.
     */
    private FacesMessage only(String clientId) {
        Iterator<FacesMessage> it = facesContext.getMessages(clientId);
        FacesMessage m = it.next();
        assertFalse(it.hasNext());
        return m;
    }

    private void assertMessage(String clientId, FacesMessage.Severity severity, String summary, String detail) {
        FacesMessage m = only(clientId);
        assertEquals(severity, m.getSeverity());
        assertEquals(summary, m.getSummary());
        assertEquals(detail, m.getDetail());
    }

    @Test
    public void controllerReadsScopesResolvesExpressionsAndAddsMessages() {
        request.addParameter("id", "42");
        request.setAttribute("pedido", "req");
        session.setAttribute("usuario", "ana");
        servletContext.setAttribute("version", "1.0");
        PedidoController c = new PedidoController();
        // The controller is built after the harness attributes are set, so its maps return them.
        // The put on sessionScope then shows that the map writes through to the HTTP session.
        assertEquals("req", c.requestScope.get("pedido"));
        assertEquals("ana", c.sessionScope.get("usuario"));
        assertEquals("1.0", c.applicationScope.get("version"));
        assertEquals("42", c.requestParam.get("id"));
        c.sessionScope.put("carrito", "3");
        assertEquals("3", session.getAttribute("carrito"));

        assertEquals("ana", c.resolveExpression("#{sessionScope.usuario}"));
        assertEquals("42", c.resolveExpression("#{param.id}"));
        // Text without a complete #{...} expression comes back unchanged, including a closing
        // brace placed before an opening one.
        assertEquals("abc", c.resolveExpression("abc"));
        assertEquals("} #{x", c.resolveExpression("} #{x"));

        // The two-argument forms use the text as both summary and detail, as the assertions below
        // show.
        c.addError("e", "mal");
        c.addInfo("i", "ok");
        c.addWarning("w", "ojo");
        c.addFatal("f", "caida");
        c.addError("e2", "s1", "d1");
        c.addInfo("i2", "s2", "d2");
        c.addWarning("w2", "s3", "d3");
        c.addFatal("f2", "s4", "d4");
        assertMessage("e", FacesMessage.SEVERITY_ERROR, "mal", "mal");
        assertMessage("i", FacesMessage.SEVERITY_INFO, "ok", "ok");
        assertMessage("w", FacesMessage.SEVERITY_WARN, "ojo", "ojo");
        assertMessage("f", FacesMessage.SEVERITY_FATAL, "caida", "caida");
        assertMessage("e2", FacesMessage.SEVERITY_ERROR, "s1", "d1");
        assertMessage("i2", FacesMessage.SEVERITY_INFO, "s2", "d2");
        assertMessage("w2", FacesMessage.SEVERITY_WARN, "s3", "d3");
        assertMessage("f2", FacesMessage.SEVERITY_FATAL, "s4", "d4");
        // Once a fatal message is queued, the context's maximum severity is fatal.
        assertEquals(FacesMessage.SEVERITY_FATAL, facesContext.getMaximumSeverity());
    }

    @Test
    public void bussinessErrorBecomesOneErrorMessagePerText() {
        // Each key is a property name and each value a list of texts. The empty list for nota and
        // the null for vacio must add no messages and raise no error.
        Map errors = new TreeMap();
        errors.put("cantidad", Arrays.asList("positiva", "maximo"));
        errors.put("general", Collections.singletonList("sin stock"));
        errors.put("nota", new ArrayList());
        errors.put("vacio", null);
        BussinessError error = new BussinessError();
        error.setErrors(errors);
        new PedidoController().processBussinessError(error);

        List<String> cantidad = new ArrayList<>();
        for (Iterator<FacesMessage> it = facesContext.getMessages("form:cantidad"); it.hasNext();) {
            FacesMessage m = it.next();
            assertEquals(FacesMessage.SEVERITY_ERROR, m.getSeverity());
            cantidad.add(m.getSummary() + "/" + m.getDetail());
        }
        assertEquals(Arrays.asList("positiva/positiva", "maximo/maximo"), cantidad);
        // getPropertyFieldName maps general to null, so its message is global and is read with a
        // null client id.
        assertEquals("sin stock", only(null).getSummary());
        assertFalse(facesContext.getMessages("form:nota").hasNext());
        Iterator<String> ids = facesContext.getClientIdsWithMessages();
        int n = 0;
        while (ids.hasNext()) { ids.next(); n++; }
        // Only form:cantidad and the global null id hold messages, so exactly two client ids are
        // listed.
        assertEquals(2, n);
    }
}
