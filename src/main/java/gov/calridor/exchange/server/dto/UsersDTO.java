/*
 * Mutable user holder: code, name and year can only be written from outside, and only the password
 * has a getter. Field names keep underscores to match setters such as setUser_code.
 */
package gov.calridor.exchange.server.dto;

public class UsersDTO {

  private String user_code;
  private String user_name;
  private String password;
  private int set_year;

  public void setUser_code(String user_code) {
    this.user_code = user_code;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSet_year(int set_year) {
    this.set_year = set_year;
  }
}
