/*
 * Forwards HTML encryption to one library SLDsHtml object made per wrapper and returns its string
 * result.
 */
package SCSL;

public class SLDsHtml {
	private com.lantatro.scsl.SLDsHtml instance = null;

	public SLDsHtml() {
		instance = new com.lantatro.scsl.SLDsHtml();
	}

	public String CreateEncHTML(String keyFileName, String id, String srcStream, String introStream) {
		return instance.CreateEncHTML(keyFileName, id, srcStream, introStream);
	};

}
