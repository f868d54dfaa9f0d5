/*
 * Base class for JSF controllers. The constructor takes the current FacesContext and resolves the
 * request, session and application scope maps and the request parameter map through value
 * bindings, so it must run while a FacesContext is current for the thread. Subclasses evaluate EL
 * strings with resolveExpression and queue messages of four severities with the add helpers.
 * processBussinessError turns a BussinessError into error messages, using the abstract
 * getPropertyFieldName to pick the component id for each property.
 */
package com.selrilin.jsf;

import com.selrilin.bussiness.BussinessError;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public abstract class AbstractFacesController {

	private FacesContext facesContext;
	protected Map requestScope;
  protected Map sessionScope;
  protected Map applicationScope;
  protected Map requestParam;

	public AbstractFacesController() {
		// The context is fetched through the overridable getFacesContext, so a subclass override
		// also decides which context the scope maps come from.
		this.facesContext = this.getFacesContext();
		//init the scopes
    this.requestScope = (Map)this.facesContext.getApplication().createValueBinding("#{requestScope}").getValue(this.facesContext);
    this.sessionScope = (Map)this.facesContext.getApplication().createValueBinding("#{sessionScope}").getValue(this.facesContext);
    this.applicationScope = (Map)this.facesContext.getApplication().createValueBinding("#{applicationScope}").getValue(this.facesContext);
    this.requestParam = (Map)this.facesContext.getApplication().createValueBinding("#{param}").getValue(this.facesContext);
	}
	
	protected FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}
	
  /**
   * This method will establish the ValueBinding from the expression passed
   * and return the expression itself if it is not a value binding expression.
   */
  protected Object resolveExpression(String expression){
  	Object retorno = null;
    // A string is evaluated only if it contains "#{" and the first "#{" comes before the first
    // '}'. "#{user.name}" is evaluated, while "a}#{b" (brace at 1, marker at 2) and "#{x" (no
    // brace, index -1) are returned unchanged. A null expression throws NullPointerException.
    if(expression.indexOf("#{")!=-1&&expression.indexOf("#{")<expression.indexOf('}')){
    	retorno = this.facesContext.getApplication().createValueBinding(expression).getValue(this.facesContext);
    }else{
    	retorno = expression;
    }
    return retorno;
  }	
  
	/**
	 * Uses the same text for summary and detail. A null field queues a global message that is not
	 * tied to any component.
	 */
	protected void addError(String field, String message) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_ERROR);
    msg.setSummary(message);
    msg.setDetail(message);
    // The add helpers call getFacesContext again instead of using the stored field.
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addError(String field, String messageSummary, String messageDetail) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_ERROR);
    msg.setSummary(messageSummary);
    msg.setDetail(messageDetail);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addInfo(String field, String message) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_INFO);
    msg.setSummary(message);
    msg.setDetail(message);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addInfo(String field, String messageSummary, String messageDetail) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_INFO);
    msg.setSummary(messageSummary);
    msg.setDetail(messageDetail);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addWarning(String field, String message) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_WARN);
    msg.setSummary(message);
    msg.setDetail(message);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addWarning(String field, String messageSummary, String messageDetail) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_WARN);
    msg.setSummary(messageSummary);
    msg.setDetail(messageDetail);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addFatal(String field, String message) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_FATAL);
    msg.setSummary(message);
    msg.setDetail(message);
    this.getFacesContext().addMessage(field, msg);
	}
	
	protected void addFatal(String field, String messageSummary, String messageDetail) {
		//mensajes
    FacesMessage msg = new FacesMessage();
    msg.setSeverity(FacesMessage.SEVERITY_FATAL);
    msg.setSummary(messageSummary);
    msg.setDetail(messageDetail);
    this.getFacesContext().addMessage(field, msg);
	}
	
	/**
	 * Maps a business property name to the client id that its error messages are attached to.
	 */
	protected abstract String getPropertyFieldName(String property);
	
	protected void processBussinessError(BussinessError error) {
		Map errors = error.getErrors();
		// Keys are cast to String and values to List of Strings, so other types throw
		// ClassCastException.
		Iterator keyIterator = errors.keySet().iterator();
		while(keyIterator.hasNext()) {
			String property = (String)keyIterator.next();
			List messages = (List)errors.get(property);
			// A property with a null or empty message list adds nothing.
			if(messages!=null&&!messages.isEmpty()) {
				for(int i=0;i<messages.size();i++) {
					String message = (String)messages.get(i);
					// Each message in the list becomes its own error message on the mapped field.
					// Two messages for "email" queue two errors under the same id.
					String field = this.getPropertyFieldName(property);
					this.addError(field, message);
				}
			}
		}
	}
	
}
