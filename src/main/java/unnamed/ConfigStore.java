package unnamed;

/**
 * Values are addressed by section and key.
 */
public interface ConfigStore {
	String getOrDefault(String secao, String chave, String padrao);
	String get(String secao, String chave);
	void put(String secao, String chave, String valor);
}
