package com.selrilin.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Esta clase posee credenciales y metodos para la autentificacion (en realidad identificacion) con un host.<br>
 * Cuando se crea un mailer en algunos casos es necesario autentificarse al hosts (como en hostes SMTP de Internet)<br>
 */
public class MailerAuthenticator extends Authenticator {

  private String usuario;
  private String password;
  
  /**
   * Setea los valores basicos de la cuenta.
   * @param usuario_p String
   * @param password_p String
   */
  public MailerAuthenticator(String usuario_p, String password_p) {
    // Mailer creates one for each session it builds, from the user and password it holds at that
    // moment.
    this.usuario = usuario_p;
    this.password = password_p;
  }
  
  //setters & getters
  public String getUsuario() {return this.usuario;}
  public void setUsuario(String usuario_p) {this.usuario = usuario_p;}

  public String getPassword() {return this.password;}
  public void setPassword(String password_p) {this.password = password_p;}
  
  /**
   * Devuelve la clase que se utilizan en la identificacion con el host.
   * @return PasswordAuthentication
   */
  public PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(this.usuario,this.password);
  }
  
}
