package gov.calridor.exchange.server.finance;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The adapters decode their parameters from ISO-8859-1 to UTF-8 themselves, so the container hands over the
 * query string (Jetty's request attribute) and form bodies decoded as ISO-8859-1.
 */
public class ParameterEncodingFilter implements Filter {

	private static final String ENCODING = "ISO-8859-1";

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		request.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", ENCODING);
		request.setCharacterEncoding(ENCODING);
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
